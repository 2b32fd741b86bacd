/*
 * Carries one token string with no logic of its own; the token is null until set.
 */
package com.quateno.lubo.bean;

/**
 * Access token for entering a live room.
 */
public class HtToken {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
