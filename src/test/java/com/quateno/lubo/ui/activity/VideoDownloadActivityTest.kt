/*
 * Follows two sections from the add-download page into the download screen's caching tab, then to
 * the finished tab and the deletion of one of them. The test subscribes to RxBus events to record
 * the caching list's size at each add and to count completed downloads. It then checks the stored
 * download rows and their files on disk. A first VideoDownloadActivity is opened and destroyed
 * before the one under test, so the completion count must come from the open screen alone.
 */
package com.quateno.lubo.ui.activity

import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.quateno.lubo.R
import com.quateno.lubo.StandInSession
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.ui.StandInData
import com.quateno.lubo.util.ApkInstaller
import com.quateno.lubo.util.RxBus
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

@RunWith(RobolectricTestRunner::class)
class VideoDownloadActivityTest {

    private lateinit var server: ApiServer

    @After
    fun stopServer() = server.stop()

    @Test
    fun twoAddedSectionsAreCachedAndOneIsDeleted() {
        server = StandInSession.login()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ApkInstaller().init() // as the index screen does once storage is granted
        // the player's cache button opens this page on its section
        val add = Robolectric.buildActivity(AddDownloadActivity::class.java, Intent(app, AddDownloadActivity::class.java)
                .putExtra("courseId", 201L).putExtra("sectionId", 20111L).putExtra("chapterId", 2011L).putExtra("STS", "{}"))
                .setup().get()
        Robolectric.buildActivity(VideoDownloadActivity::class.java).setup().pause().stop().destroy() // opened and left
        val cache = Robolectric.buildActivity(VideoDownloadActivity::class.java).setup().get()
        val pages = cache.findViewById<ViewPager>(R.id.vp_video_download)!!
        pages.currentItem = 1 // the caching tab
        // Lets the tab switch settle before the list is read.
        StandInSession.settle(2)
        // the caching list's length each time a video is added to it
        val caching = cache.findViewById<RecyclerView>(R.id.rv_caching_video)!!
        val seen = ArrayList<Int>()
        // Records the caching list's item count on each add event; with one section added per
        // event the record becomes [1, 2].
        RxBus.get().register<Any>(RxBus.EventType.ON_KEY_ADD_DOWNLOAD_INFO_REFRESH).subscribe { seen.add(caching.adapter!!.itemCount) }
        var completed = 0
        RxBus.get().register<Any>(RxBus.EventType.ON_KEY_VIDEO_CACHE_COMPLETED).subscribe { completed++ }
        val sections = add.findViewById<RecyclerView>(R.id.rv_add_download)!!
        StandInData.idleUntil { sections.childCount >= 2 }
        // Child 1 is a second section beside the one the page was opened on, which gives two
        // downloads.
        sections.getChildAt(1).performClick() // a second section
        add.findViewById<View>(R.id.btn_add_download)!!.performClick()
        StandInSession.settle(40)
        assertEquals(listOf(1, 2), seen)
        assertEquals(2, completed) // from the open screen alone
        // Finished downloads leave the caching list, so it is empty again.
        assertEquals(0, caching.adapter!!.itemCount)

        pages.currentItem = 0 // the finished tab
        StandInSession.settle(2)
        val done = cache.findViewById<RecyclerView>(R.id.rv_cache_completed)!!
        assertEquals(2, done.adapter!!.itemCount)
        // Paths come from the stored download rows, and every file must already hold content.
        val files = DatabaseManager.downloadInfoDao().loadAll().map { File(it.localPath) }
        assertTrue(files.all { it.length() > 0 })

        cache.findViewById<View>(R.id.tv_completed_video_edit)!!.performClick()
        StandInSession.settle(2)
        // In edit mode the tap marks the first finished item, and the delete button then removes
        // it.
        done.getChildAt(0).performClick()
        cache.findViewById<View>(R.id.tv_completed_delete)!!.performClick()
        StandInSession.settle(2)
        assertEquals(1, done.adapter!!.itemCount)
        assertEquals(1, DatabaseManager.downloadInfoDao().count())
        // files was captured before the deletion, so exactly one of the two paths must still be on
        // disk.
        assertEquals(1, files.count { it.exists() })
    }
}
