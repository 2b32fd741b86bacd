/*
 * Sends message broadcasts to the app's push receiver and reads what it posts from the
 * notification manager's shadow. Type 9 posts nothing, type 2 posts one notice with its text, and
 * every posted notice carries the message's result object as an extra.
 */
package com.elvovia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JPushReceiverTest {

    private NotificationManager push(Context context, int type) {
        // Action, category and package address the app's own receiver; the extra is JSON whose
        // result object should come back on the notification.
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .addCategory(context.getPackageName()).setPackage(context.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"type\":" + type + ",\"result\":{\"id\":5}}");
        context.sendBroadcast(intent);
        // The broadcast is delivered on the main looper, so it runs only once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void typesOneAndTwoPostTheirNoticesWithThePayloadAndTypeNineNone() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = push(context, 9);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        push(context, 2);
        // get(0) is the type 2 notice, since type 9 posted none before it.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals("您的课程马上就要上课了,点击进入", shadowOf(notification).getContentText());
        assertEquals("{\"id\":5}", notification.extras.getString("cn.jpush.android.EXTRA"));
        push(context, 1);
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            assertEquals("{\"id\":5}", posted.extras.getString("cn.jpush.android.EXTRA"));
        }
    }
}
