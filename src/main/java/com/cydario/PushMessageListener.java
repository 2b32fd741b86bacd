/*
 * Callbacks a PushClient invokes for each push event. PushManager supplies one implementation that
 * forwards every event to the app's PushIntentService.
 */
package com.cydario;

import android.content.Context;

/**
 * Receives push events from a {@link PushClient}.
 */
public interface PushMessageListener {
    void onPassThroughMessage(Context context, PushMessage message);


    void onNotificationMessageClicked(Context context, PushMessage message);

    void onNotificationMessageArrived(Context context, PushMessage message);

    void onTokenReceived(Context context, PushMessage message);
}
