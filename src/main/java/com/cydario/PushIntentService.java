/*
 * Base service that the app subclasses to receive push events. PushManager starts it with an
 * intent whose action names the event and whose key_message extra holds the PushMessage, and
 * onHandleIntent maps each action to one callback.
 */
package com.cydario;

import android.app.IntentService;
import android.content.Intent;

/**
 * Dispatches push events delivered by {@link PushManager} to the subclass callbacks.
 */
public abstract class PushIntentService extends IntentService {

    public PushIntentService() {
        // The name labels the IntentService worker thread, on which intents are handled one at a
        // time.
        super("PushIntentService");
    }

    public abstract void onMessageReceived(PushMessage message);

    public abstract void onNotificationClicked(PushMessage message);

    public abstract void onTokenReceived(PushMessage message);


    @Deprecated
    public void onNotificationArrived(PushMessage message) {
    }
    @Override
    public final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        try {
            PushMessage message = (PushMessage) intent.getSerializableExtra("key_message");
            if ("key_receive_through_message".equals(action)) {
                onMessageReceived(message);
            } else if ("key_notification_arrived".equals(action)) {
                onNotificationArrived(message);
            } else if ("key_notification_clicked".equals(action)) {
                onNotificationClicked(message);
            } else if ("key_on_token".equals(action)) {
                onTokenReceived(message);
            }
        } catch (Exception e) {
            // Catches a bad cast of the extra as well as any exception thrown by a subclass
            // callback; unknown actions are simply ignored.
            e.printStackTrace();
        }
    }

}
