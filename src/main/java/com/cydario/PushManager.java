/*
 * Static entry point for push that holds every PushClient by name, picks one for the device brand,
 * registers it while unregistering the rest, and routes alias and tag calls to it. Each client
 * reports events to one shared listener, which turns them into intents for the PushIntentService
 * subclass set with setPushService. init runs the steps in the needed order: clients must be added
 * before setSelector reads them, and a name must be selected before registerAll and the alias or
 * tag calls.
 */
package com.cydario;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PushManager {

    /**
     * Keyed by getName, so adding a second client with the same name replaces the first.
     */
    private static Map<String, PushClient> clients = new HashMap<>();
    private static String selectedName;
    private static PushSelector selector;
    /**
     * Stays null until setPushService is called; events that arrive before then are logged and
     * dropped.
     */
    private static Class<? extends PushIntentService> pushServiceClass;

    // Adds the JPush client, selects a client for this device and registers it.
    public static void init(Context context) {
        addPushClient(new com.elvovia.JPushManager());
        setSelector(new PushSelector());
        registerAll(context);
    }

    public static void setPushService(Class<? extends PushIntentService> service) {
        pushServiceClass = service;
    }

    public static void setSelector(PushSelector newSelector) {
        selector = newSelector;
        // Selection reads clients as they are now; a client added afterwards is not considered
        // until setSelector runs again.
        selectedName = selector.selectPushName(clients, Build.BRAND);
        Log.e("PushLog", "setSelector--->" + selectedName);
    }

    public static String getSelectedName() {
        return selectedName;
    }

    public static void addPushClient(PushClient pushClient) {
        Log.e("PushLog", "addPushClient:["+pushClient.getName()+"]");
        clients.put(pushClient.getName(), pushClient);
        // Every client gets the same listener, so events from any provider reach the same service.
        pushClient.setMessageListener(messageListener);
    }

    // Picks the push client for the device brand, falling back to JPush.
    public static class PushSelector {
        /**
         * Checks run in order, and each needs both the client present and a case-insensitive brand
         * match. For example, brand "XIAOMIT" with only jiguang_push added skips xiaomi_push and
         * ends at jiguang_push. The last two branches return the same name, so the result is never
         * null.
         */
        public String selectPushName(Map<String, PushClient> clients, String brand) {
            if (clients.containsKey("meizu_push") && brand.equalsIgnoreCase("meizuT")) {
                return "meizu_push";
            } else if (clients.containsKey("xiaomi_push") && brand.equalsIgnoreCase("xiaomiT")) {
                return "xiaomi_push";
            } else if (clients.containsKey("huawei_push") && brand.equalsIgnoreCase("huaweiT")) {
                return "huawei_push";
            } else if (clients.containsKey("jiguang_push")) {
                return "jiguang_push";
            }
            return "jiguang_push";
        }
    }


    // Forwards every push event to the registered PushIntentService.
    private static PushMessageListener messageListener = new PushMessageListener() {
        @Override
        public void onPassThroughMessage(Context context, PushMessage message) {
            Log.e("PushLog", "onReceivePassThroughMessage:[" + message + "]");
            // The action string is what PushIntentService.onHandleIntent switches on, and
            // key_message is the extra it reads back.
            Intent i = new Intent("key_receive_through_message");
            i.putExtra("key_message", message);

            // setClass makes the intent explicit, targeting the app's own service subclass.
            if (pushServiceClass != null) {
                i.setClass(context, pushServiceClass);
                context.startService(i);
            }
        }

        @Override
        public void onNotificationMessageClicked(Context context, PushMessage message) {
            Log.e("PushLog", "onNotificationMessageClicked:[" + message + "]");
            Intent i = new Intent("key_notification_clicked");
            i.putExtra("key_message", message);

            if (pushServiceClass != null) {
                i.setClass(context, pushServiceClass);
                context.startService(i);
            }
        }

        @Override
        public void onNotificationMessageArrived(Context context, PushMessage message) {
            Log.e("PushLog", "onNotificationMessageArrived:[" + message + "]");
            Intent i = new Intent("key_notification_arrived");
            i.putExtra("key_message", message);

            if (pushServiceClass != null) {
                i.setClass(context, pushServiceClass);
                context.startService(i);
            }
        }

        @Override
        public void onTokenReceived(Context context, PushMessage message) {
            Log.e("PushLog", "onToken:[" + message.getToken() + "]");
            Intent i = new Intent("key_on_token");
            i.putExtra("key_message", message);

            if (pushServiceClass != null) {
                i.setClass(context, pushServiceClass);
                context.startService(i);
            }
        }
    };

    // Registers the selected client and unregisters all others.
    public static void registerAll(Context context) {
        // Every client that is not selected is told to stop, so at most the selected one remains
        // registered.
        for (String name : clients.keySet()) {
            if (name.equals(selectedName)) {
                clients.get(name).registerPush(context);
            } else {
                clients.get(name).unRegisterPush(context);
            }
        }
    }

    private static PushClient getSelectedClient() {
        // Only a null selectedName throws here; after setSelector the name is always set.
        if (selectedName == null)
            throw new RuntimeException("you need setSelector or setUsePushName");
        return clients.get(selectedName);
    }

    public static void setAlias(Context context, int sequence, String alias) {
        getSelectedClient().setAlias(context, sequence, alias);
    }

    public static void unsetAlias(Context context, String alias) {
        getSelectedClient().unsetAlias(context, alias);
    }

    public static void setTags(Context context, int sequence, Set<String> appendTags, ArrayList<String> removeTags) {
        getSelectedClient().setTags(context, sequence, appendTags, removeTags);
    }

    public static void unsetTags(Context context, ArrayList<String> removeTags) {
        getSelectedClient().unsetTags(context, removeTags);
    }
}
