package com.quateno.lubo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.quateno.lubo.R;
import com.quateno.lubo.ui.StandInData;
import com.quateno.lubo.database.DatabaseManager;
import com.quateno.lubo.network.DataLoader;
import com.quateno.lubo.network.RetrofitClient;
import com.quateno.lubo.util.MD5;
import com.quateno.lubo.util.SpUtils;
import com.quateno.lubo.TestServer;
import com.quateno.stub.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class OpenPlayActivityTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.INSTANCE.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void openCourseRecordingPlaysAndAChosenEarlierLessonOpensInThePlayer() throws Exception {
        Class<? extends Activity> openPlay = OpenPlayActivity.class;
        Context app = RuntimeEnvironment.getApplication();
        // Signed in as LoginActivity does it; courses and chapters as the app loads them, sections
        // as the class tab stores them.
        SpUtils.put(app, "ACCESS_TOKEN", RetrofitClient.INSTANCE.getApiService()
                .login("13800000000", MD5.encrypt("123456"), "127.0.0.1").blockingFirst().getResult().getToken());
        DatabaseManager.sectionDao().insertOrReplaceInTx(
                RetrofitClient.INSTANCE.getTokenApiService().getSectionList().blockingFirst().getResult());
        DataLoader.INSTANCE.loadCourseData(1L);
        StandInData.INSTANCE.idleUntil(30000, () -> DatabaseManager.courseDao().load(101L) != null);

        // What the home tab's banner hands an open course recording.
        Activity activity = Robolectric.buildActivity(openPlay,
                new Intent(app, openPlay).putExtra("videoPath", "vid-10111")).setup().get();
        final AliyunVodPlayer player = ReflectionHelpers.getField(activity.findViewById(R.id.aliPlayer), "player");
        StandInData.INSTANCE.idleUntil(30000, () -> player.getPlayerState() == IAliyunVodPlayer.PlayerState.Started);
        assertEquals(IAliyunVodPlayer.PlayerState.Started, player.getPlayerState());

        // The earlier lessons of the recording's course are listed.
        assertEquals("初级会计实务", ((TextView) activity.findViewById(R.id.chapterListCourseTitle)).getText().toString());
        ExpandableListView lessons = activity.findViewById(R.id.allChapterList);
        assertEquals(DatabaseManager.courseDao().load(101L).getChapters().size(), lessons.getExpandableListAdapter().getGroupCount());

        // Choosing the first lesson of the first chapter plays it in PlayActivity.
        long sectionId = lessons.getExpandableListAdapter().getChildId(0, 0);
        lessons.performItemClick(null, 1, sectionId);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.quateno.lubo.ui.activity.PlayActivity", next.getComponent().getClassName());
        assertEquals(101L, next.getLongExtra("courseId", 0));
        assertEquals(DatabaseManager.courseDao().load(101L).getChapters().get(0).getSections().get(0).getId().longValue(),
                next.getLongExtra("sectionId", 0));
        assertTrue(activity.isFinishing());
    }
}
