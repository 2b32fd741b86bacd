// Stand-in for the JPush SDK's JPushInterface: no push server here; it logs what it is handed and posts local notifications.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.Set;

import cn.jpush.android.data.JPushLocalNotification;

public class JPushInterface {
    private static final String TAG = "JPush";
    private static final String CHANNEL = "jpush";

    /**
     * Only logs; the JPush SDK's init starts its push service here.
     */
    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static void stopPush(Context context) {
        Log.i(TAG, "stopPush " + context.getPackageName());
    }

    /**
     * Only logs; JPush sends the alias to its server and reports the result back asynchronously.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        Log.i(TAG, "setAlias [" + sequence + "] " + alias);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        Log.i(TAG, "setTags [" + sequence + "] " + tags);
    }

    // Posts the notification through the system NotificationManager, its extras under the key JPush uses.
    public static void addLocalNotification(Context context, JPushLocalNotification notification) {
        Log.i(TAG, "addLocalNotification " + notification.getNotificationId() + " " + notification.getTitle());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "JPush", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        Bundle extras = new Bundle();
        extras.putString("cn.jpush.android.EXTRA", notification.getExtras());
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getContent())
                .setExtras(extras)
                .setAutoCancel(true);
        // Shown at once; JPush waits for the notification's broadcast time.
        manager.notify((int) notification.getNotificationId(), builder.build());
    }
}
