/*
 * Covers PlayActivity: playing a course's first section and keeping its play position, binding
 * catalogue rows that get reused, and playing a downloaded section with no network. Each test
 * signs in through StandInSession and sets server, which stopServer stops afterwards. The first
 * and third tests build the screen from course201, an intent made once per test instance and
 * reused for every build.
 */
package com.quateno.lubo.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.ExpandableListView
import android.widget.TextView
import com.aliyun.vodplayer.media.IAliyunVodPlayer
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView
import com.quateno.dao.RecordPlayTimeDao
import com.quateno.lubo.R
import com.quateno.lubo.StandInSession
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.ui.StandInData
import com.quateno.lubo.util.ApkInstaller
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import com.quateno.stub.ApiServer
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayActivityTest {

    private lateinit var server: ApiServer

    @After
    fun stopServer() = server.stop()

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built once per instance, so buildActivity receives this same intent each time it is used.
     */
    private val course201 = Intent(app, PlayActivity::class.java).putExtra("courseId", 201L)

    @Test
    fun playsTheFirstSectionAndKeepsItsPlayTime() {
        server = StandInSession.login()
        val first = Robolectric.buildActivity(PlayActivity::class.java, course201).setup()
        val title = first.get().findViewById<TextView>(R.id.sectionTitle)!!
        val player = first.get().findViewById<AliyunVodPlayerView>(R.id.aliPlayer)!!
        // Both the title and the player are filled in asynchronously, so the wait covers both.
        StandInData.idleUntil { title.text.isNotEmpty() && StandInSession.playerState(player) == IAliyunVodPlayer.PlayerState.Started }
        assertEquals("资金时间价值", title.text)
        assertEquals(IAliyunVodPlayer.PlayerState.Started, StandInSession.playerState(player))

        // Advances the looper clock by 42 seconds of playback before the screen is torn down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(42))
        // The full teardown stores the play position in the database.
        first.pause().stop().destroy()
        // The record is found by the id of the section just played, and seek is in milliseconds.
        val seek = DatabaseManager.recordPlayTimeQuery().where(RecordPlayTimeDao.Properties.SectionId.eq(20111L)).unique().seek
        // 42 seconds is 42000 ms. The message shows the stored value if the check fails.
        assertTrue("$seek", seek >= 42000)

        val again = Robolectric.buildActivity(PlayActivity::class.java, course201).setup()
        // settle lets the new screen load and seek before the position is read.
        StandInSession.settle()
        // The reopened player resumes at or past the stored position.
        assertTrue(again.get().findViewById<AliyunVodPlayerView>(R.id.aliPlayer)!!.currentPosition >= seek)
    }

    @Test
    fun aReusedCatalogRowShowsTheStartTimeOfItsSection() {
        server = StandInSession.login()
        val play = Robolectric.buildActivity(PlayActivity::class.java, Intent(app, PlayActivity::class.java).putExtra("courseId", 101L)).setup().get()
        // The catalogue exists only once the course data have loaded.
        StandInData.idleUntil { play.findViewById<ExpandableListView>(R.id.allChapterList) != null }
        val list = play.findViewById<ExpandableListView>(R.id.allChapterList)!!
        // in each chapter of course 101 the first section has no start time and the second has one
        val row = list.expandableListAdapter.getChildView(0, 0, false, null, list)
        // Binding the second section into that same row must make its time view visible again,
        // which the check below reads on row.
        list.expandableListAdapter.getChildView(0, 1, false, row, list)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.section_time)!!.visibility)
    }

    @Test
    fun aSectionCachedFromThePlayerPlaysFromItsFileOffline() {
        server = StandInSession.login()
        // Grants storage access before any download is tried.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        ApkInstaller().init() // as the index screen does once storage is granted
        val play = Robolectric.buildActivity(PlayActivity::class.java, course201).setup().get()
        StandInSession.settle()
        play.findViewById<View>(R.id.startDownload)!!.performClick()
        StandInSession.settle()
        // The started intent is taken, so the add screen can be built from it.
        val addPage = shadowOf(play).nextStartedActivity
        assertEquals(AddDownloadActivity::class.java.name, addPage.component!!.className)
        val add = Robolectric.buildActivity(AddDownloadActivity::class.java, addPage).setup().get()
        add.findViewById<View>(R.id.btn_add_download)!!.performClick()
        // A longer settle than the default gives the download time to finish.
        StandInSession.settle(40)
        // single fails unless exactly one download record exists, and that record's local file
        // must be on disk.
        assertTrue(File(DatabaseManager.downloadInfoDao().loadAll().single().localPath).exists())

        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the app sees itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // offline the class tab opens the player directly
        val offline = Robolectric.buildActivity(PlayActivity::class.java, course201).setup().get()
        StandInSession.settle()
        // Offline, the player still reaches the started state, playing from the downloaded file.
        assertEquals(IAliyunVodPlayer.PlayerState.Started,
                StandInSession.playerState(offline.findViewById<AliyunVodPlayerView>(R.id.aliPlayer)!!))
    }
}
