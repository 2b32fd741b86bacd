/*
 * Plays an open-course recording in OpenPlayActivity and checks its hand-off to PlayActivity.
 * After sign-in through StandInSession, the screen is built from a videoPath extra, and the test
 * waits for the player to start. It then compares the lesson list with course 101's chapters in
 * the database and clicks the first lesson. That click must start PlayActivity with the course and
 * section ids and close this screen.
 */
package com.quateno.lubo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.quateno.lubo.R;
import com.quateno.lubo.StandInSession;
import com.quateno.lubo.database.DatabaseManager;
import com.quateno.lubo.ui.StandInData;
import com.quateno.stub.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenPlayActivityTest {
    /**
     * Set at the start of the test and stopped after it.
     */
    private ApiServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void openCourseRecordingPlaysAndAChosenEarlierLessonOpensInThePlayer() throws Exception {
        // Signed in as LoginActivity does it; courses and chapters as the app loads them, sections
        // as the class tab stores them.
        server = StandInSession.INSTANCE.login();
        Context app = RuntimeEnvironment.getApplication();

        // What the home tab's banner hands an open course recording.
        Activity activity = Robolectric.buildActivity(OpenPlayActivity.class,
                new Intent(app, OpenPlayActivity.class).putExtra("videoPath", "vid-10111")).setup().get();
        final AliyunVodPlayerView player = activity.findViewById(R.id.aliPlayer);
        // playerState reads the player's state. The player starts asynchronously, so the test
        // polls for up to 30000.
        StandInData.INSTANCE.idleUntil(30000, () -> StandInSession.INSTANCE.playerState(player) == IAliyunVodPlayer.PlayerState.Started);
        assertEquals(IAliyunVodPlayer.PlayerState.Started, StandInSession.INSTANCE.playerState(player));

        // The earlier lessons of the recording's course are listed.
        assertEquals("初级会计实务", ((TextView) activity.findViewById(R.id.chapterListCourseTitle)).getText().toString());
        ExpandableListView lessons = activity.findViewById(R.id.allChapterList);
        // There is one group for each chapter the database holds for course 101.
        assertEquals(DatabaseManager.courseDao().load(101L).getChapters().size(), lessons.getExpandableListAdapter().getGroupCount());

        // Choosing the first lesson of the first chapter plays it in PlayActivity.
        long sectionId = lessons.getExpandableListAdapter().getChildId(0, 0);
        // Flat position 1 is the row just under the first group's header, which is its first child
        // while that group is open. The id passed is the section id read above.
        lessons.performItemClick(null, 1, sectionId);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.quateno.lubo.ui.activity.PlayActivity", next.getComponent().getClassName());
        // 0 is the fallback read when the extra is missing.
        assertEquals(101L, next.getLongExtra("courseId", 0));
        // The section id must match the first section of the first chapter as stored.
        assertEquals(DatabaseManager.courseDao().load(101L).getChapters().get(0).getSections().get(0).getId().longValue(),
                next.getLongExtra("sectionId", 0));
        // The screen closes after handing the lesson to PlayActivity.
        assertTrue(activity.isFinishing());
    }
}
