/*
 * Runs DataLoader against one ApiServer that the whole class shares. It checks that a course load
 * fills the database and signals a reload, and that a token the server doesn't know opens the
 * login screen.
 */
package com.quateno.lubo.network

import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.ui.StandInData
import com.quateno.lubo.util.EventBus
import com.quateno.lubo.util.SpUtils
import com.quateno.lubo.TestServer
import com.quateno.stub.ApiServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataLoaderTest {

    companion object {
        private lateinit var server: ApiServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = TestServer.start()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    private val app = RuntimeEnvironment.getApplication()

    // The token is one shared field: reread it from this test's empty preferences.
    @Before
    fun clearToken() {
        RetrofitClient.getTokenApiService()
    }

    @Test
    fun loadCourseDataStoresTheCategory() {
        // test() subscribes before the load starts, so the reload event can't be missed.
        val reload = EventBus.getInstance().register<String>(EventBus.EventType.WAIT_RELOAD_DATA).test()
        DataLoader.loadCourseData(2L)
        // Gives up after 30 s, and then assertValue below fails.
        StandInData.idleUntil { reload.valueCount() > 0 }
        // The event carries the text "true", not a Boolean.
        reload.assertValue("true")
        // seed.json: 5 courses, 10 chapters, 3 information items, one open course in category 2
        assertEquals(5L, DatabaseManager.courseDao().count())
        assertEquals(10L, DatabaseManager.chapterDao().count())
        assertEquals(3L, DatabaseManager.informationDao().count())
        assertEquals(listOf(2L), DatabaseManager.openCourseDao().loadAll().map { it.cate_id })
    }

    @Test
    fun unknownTokenRoutesToLogin() {
        SpUtils.put(app, "ACCESS_TOKEN", "unknown")
        DataLoader.loadUserData()
        // peek leaves the started intent queued, so the next line can still take it.
        StandInData.idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals("com.quateno.lubo.ui.activity.LoginActivity", shadowOf(app).nextStartedActivity.component!!.className)
    }
}
