/*
 * Broadcast receiver for JPush intents. On a custom message it parses the EXTRA JSON and, by its
 * type field, posts one of two local notifications carrying the result object; other actions are
 * only logged.
 */
package com.elvovia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.cydario.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Logger.errorWithTag("PushLog","onReceive  action:[" + action + "]");
        Bundle bundle = intent.getExtras();
        // Without extras there is no EXTRA payload to read, so the receiver stops here after
        // logging the action.
        if (bundle == null) {
            return;
        }
        Logger.errorWithTag("PushLog","onReceive  EXTRA_EXTRA:[" + bundle.getString("cn.jpush.android.EXTRA") + "]");
        if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
            handleMessage(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {
            // nothing to do for opened notifications
        }
    }

    private void handleMessage(Context context, Bundle bundle) {
        Logger.errorWithTag("PushLog","onActionMessageReceived:[]" );
        try {
            JSONObject jsonObject = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
            // A missing type or result, or malformed JSON, throws JSONException, which is caught
            // below, so no notification is posted. For example, {"type":2,"result":{...}} posts
            // the live-start notice, while type 3 is only logged.
            int type = jsonObject.getInt("type");
            if (type == 1) {
                showOpenClassNotification(context, jsonObject.getJSONObject("result"));
            } else if (type == 2) {
                showLiveStartNotification(context, jsonObject.getJSONObject("result"));
            } else {
                Logger.errorWithTag("PushLog","onActionMessageReceived:[" + jsonObject + "]" );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void showLiveStartNotification(Context context, JSONObject received) {
        Logger.errorWithTag("PushLog","liveStartBroadcast");
        JPushLocalNotification localNotification = new JPushLocalNotification();
        localNotification.setBuilderId(0);
        localNotification.setTitle("上课通知");
        localNotification.setContent("您的课程马上就要上课了,点击进入");
        // Using the current time in milliseconds as the id keeps notifications from replacing each
        // other unless two are built in the same millisecond.
        localNotification.setNotificationId(System.currentTimeMillis());
        // The result object is stored as JSON text, so it travels with the notification as its
        // extras.
        localNotification.setExtras(received.toString());
        JPushInterface.addLocalNotification(context, localNotification);
    }

    /**
     * Same as showLiveStartNotification except for the content text.
     */
    private void showOpenClassNotification(Context context, JSONObject received) {
        Logger.errorWithTag("PushLog","openClassBroadcast");
        JPushLocalNotification localNotification = new JPushLocalNotification();
        localNotification.setBuilderId(0);
        localNotification.setTitle("上课通知");
        localNotification.setContent("公开课马上就要上课了，点击进入。");
        localNotification.setNotificationId(System.currentTimeMillis());
        localNotification.setExtras(received.toString());
        JPushInterface.addLocalNotification(context, localNotification);
    }

}
