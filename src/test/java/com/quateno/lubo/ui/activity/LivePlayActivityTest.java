/*
 * Follows a live course from the class tab into LivePlayActivity and back out. The user signs in
 * through StandInSession, taps the course card, agrees on the agreement screen, and builds the
 * live screen from the intent that screen starts. The test then checks the room token, the
 * description page, sending a chat message, full screen with the orientation sensor, and a late
 * message while the chat tab is detached. Finally it checks that destroying the activity drops
 * every sensor listener and keyboard subscription. The server is stopped only at the end of the
 * test.
 */
package com.quateno.lubo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.quateno.lubo.R;
import com.quateno.lubo.ui.StandInData;
import com.quateno.lubo.StandInSession;
import com.quateno.lubo.ui.fragment.ClassFragment;
import com.quateno.lubo.ui.fragment.ClassTab;
import com.quateno.lubo.ui.fragment.LiveIMFragment;
import com.quateno.lubo.util.EventBus;
import com.quateno.stub.ApiServer;
import com.talkfun.sdk.HtSdk;
import com.talkfun.sdk.module.ChatEntity;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LivePlayActivityTest {
    @Test
    public void agreeingToALiveCourseJoinsTheRoomWithTheServersTokenShowsItsTextAndChats() throws Exception {
        // Signed in the way LoginActivity does it, then the user's and the courses' data loaded.
        ApiServer server = StandInSession.INSTANCE.login();

        // On the class tab, course 101's section is live in room 8001: its agreement shows, and agreeing opens the room.
        Activity tab = ClassTab.INSTANCE.show(new ClassFragment());
        // cards maps each course title on the tab to its card view.
        ClassTab.INSTANCE.cards(tab).get("初级会计实务").performClick();
        // next takes the intent the tab started for the named screen, and launch builds that
        // screen from it.
        Activity agreement = StandInData.INSTANCE.launch(StandInData.INSTANCE.next(tab, "ProtocolPDFActivity"));
        agreement.findViewById(R.id.btn_agreement).performClick();
        // Agreeing starts LivePlayActivity. Its intent is kept and built below, once the sensor
        // exists.
        Intent intent = StandInData.INSTANCE.next(agreement, "LivePlayActivity");
        SensorManager sensors = (SensorManager) agreement.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer must be registered before the activity is built, so full screen has a
        // sensor to listen to. The listener check near the end reads this same manager.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<LivePlayActivity> controller = Robolectric.buildActivity(LivePlayActivity.class, intent).setup();
        LivePlayActivity activity = controller.get();
        // HtSdk keeps the room token in a private field, read here by reflection. The field is set
        // only once joining finishes, so the test waits up to 30000 for it.
        StandInData.INSTANCE.idleUntil(30000, () -> ReflectionHelpers.getField(HtSdk.getInstance(), "token") != null);

        // The room was joined with the token the server signed for room 8001 and this user.
        String[] token = ((String) ReflectionHelpers.getField(HtSdk.getInstance(), "token")).split("\\.");
        // The token has three dot-separated parts: the room id, a middle part and a signature.
        assertEquals("8001", token[0]);
        byte[] sig = MessageDigest.getInstance("SHA-256")
                .digest(("8001:13800000000:" + token[1]).getBytes(StandardCharsets.UTF_8));
        // The signature is the first 32 hex digits of the SHA-256 of room id, phone and middle
        // part joined by colons. SHA-256 gives 32 bytes, which %064x prints as 64 hex digits with
        // leading zeros kept. BigInteger with sign 1 reads the bytes as positive, so the first 32
        // digits are exactly the first 16 bytes.
        assertEquals(String.format("%064x", new BigInteger(1, sig)).substring(0, 32), token[2]);

        WebView description = activity.findViewById(R.id.showLiveDescription);
        // The course's details text is loaded as HTML data into the description view.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("会计要素、账户与复式记账、财务报表。"));

        ((EditText) activity.findViewById(R.id.messageContentEdit)).setText("老师好");
        activity.findViewById(R.id.sendComment).performClick();
        final RecyclerView messages = activity.findViewById(R.id.messageList);
        // The sent message comes back through the chat and reaches the list later, hence the wait.
        StandInData.INSTANCE.idleUntil(30000, () -> messages.getAdapter().getItemCount() == 1);
        messages.measure(1080, 1920);
        // RecyclerView creates its child rows only during layout, so without measuring and laying
        // it out, getChildAt(0) would be null.
        messages.layout(0, 0, 1080, 1920);
        // A row shows the sender's nickname, a full-width colon, then the text.
        assertEquals("演示学员：老师好", ((TextView) messages.getChildAt(0).findViewById(R.id.messageContent)).getText().toString());

        // Full screen turns the orientation sensor on after two seconds; the user then leaves and comes back.
        activity.findViewById(R.id.goFullScreen).performClick();
        // Advances the main looper's clock two seconds so the delayed sensor start runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A pause and resume while in full screen, as when the user leaves and returns.
        controller.pause().resume();
        // A message that comes while the chat tab has no view is kept quietly.
        LiveIMFragment chat = (LiveIMFragment) activity.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LiveIMFragment).findFirst().get();
        // detach destroys the chat fragment's view but keeps the fragment, and commitNow applies
        // that before the next line runs.
        activity.getFragmentManager().beginTransaction().detach(chat).commitNow();
        ChatEntity late = new ChatEntity();
        late.setNickname("演示学员");
        late.setMsg("再见");
        // rxErrors runs the block and returns the errors reported meanwhile. An empty list means
        // the late message raised none.
        assertEquals(new ArrayList<Throwable>(), StandInData.INSTANCE.rxErrors(() -> {
            activity.receiveChatMessage(late);
            return Unit.INSTANCE;
        }));
        // Runs the whole teardown, so every lifecycle callback up to onDestroy has run before the
        // checks below.
        controller.pause().stop().destroy();
        // Leaving the room lets go of the sensor and of every keyboard subscription.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        // busSubscribers counts the subscribers left for the keyboard event, and none may remain.
        assertEquals(0, StandInData.INSTANCE.busSubscribers(EventBus.EventType.ON_KEYBOARD_STATE_CHANGE));
        server.stop();
    }
}
