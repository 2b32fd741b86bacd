package com.quateno.lubo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.quateno.lubo.R;
import com.quateno.lubo.bean.HttpResult;
import com.quateno.lubo.bean.UserToken;
import com.quateno.lubo.database.DatabaseManager;
import com.quateno.lubo.network.DataLoader;
import com.quateno.lubo.network.RetrofitClient;
import com.quateno.lubo.util.MD5;
import com.quateno.lubo.util.SpUtils;
import com.quateno.stub.ApiServer;
import com.talkfun.sdk.HtSdk;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LivePlayActivityTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer();
        server.start(0);
        System.setProperty("lubo.api.url", "http://127.0.0.1:" + server.getPort() + "/1.0/");
        System.setProperty("lubo.ip.url", "http://127.0.0.1:" + server.getPort() + "/");
        System.setProperty("aliyun.vod.url", "http://127.0.0.1:" + server.getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void liveOpenCourseJoinsTheRoomWithTheServersTokenShowsItsTextAndChats() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // Signed in the way LoginActivity does it, then the user's and the courses' data loaded.
        HttpResult<UserToken> login = RetrofitClient.INSTANCE.getApiService()
                .login("13800000000", MD5.encrypt("123456"), "127.0.0.1").blockingFirst();
        SpUtils.put(app, "ACCESS_TOKEN", login.getResult().getToken());
        DataLoader.INSTANCE.loadUserData();
        DataLoader.INSTANCE.loadCourseData(1L);
        idleUntil(() -> DatabaseManager.openCourseDao().load(302L) != null
                && !PreferenceManager.getDefaultSharedPreferences(app).getString("preference_user_name", "").isEmpty());
        assertEquals("2", DatabaseManager.openCourseDao().load(302L).getLive_state());

        // What the home tab hands a live open course.
        Intent intent = new Intent(app, LivePlayActivity.class)
                .putExtra("type", 1).putExtra("courseId", 302L).putExtra("roomId", "8102");
        ActivityController<LivePlayActivity> controller = Robolectric.buildActivity(LivePlayActivity.class, intent).setup();
        LivePlayActivity activity = controller.get();
        idleUntil(() -> ReflectionHelpers.getField(HtSdk.getInstance(), "token") != null);

        // The room was joined with the token the server signed for room 8102 and this user.
        String[] token = ((String) ReflectionHelpers.getField(HtSdk.getInstance(), "token")).split("\\.");
        assertEquals("8102", token[0]);
        byte[] sig = MessageDigest.getInstance("SHA-256")
                .digest(("8102:13800000000:" + token[1]).getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%064x", new BigInteger(1, sig)).substring(0, 32), token[2]);

        WebView description = activity.findViewById(R.id.showLiveDescription);
        assertTrue(shadowOf(description).getLastLoadData().data.contains("历年高频考点串讲"));

        ((EditText) activity.findViewById(R.id.messageContentEdit)).setText("老师好");
        activity.findViewById(R.id.sendComment).performClick();
        final RecyclerView messages = activity.findViewById(R.id.messageList);
        idleUntil(() -> messages.getAdapter().getItemCount() == 1);
        messages.measure(1080, 1920);
        messages.layout(0, 0, 1080, 1920);
        assertEquals("演示学员：老师好", ((TextView) messages.getChildAt(0).findViewById(R.id.messageContent)).getText().toString());
        controller.pause().stop().destroy();
    }
}
