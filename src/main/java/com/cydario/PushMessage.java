/*
 * A single token string, readable through getToken, that serializes as one object.
 */
package com.cydario;

import java.io.Serializable;

/**
 * One push event as the clients hand it to PushManager; it travels to the PushIntentService as a
 * Serializable extra.
 */
public class PushMessage implements Serializable {
    private String token;

    public String getToken() {
        return token;
    }
}
