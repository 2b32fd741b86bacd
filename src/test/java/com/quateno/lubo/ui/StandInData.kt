package com.quateno.lubo.ui

import android.os.Looper
import com.quateno.lubo.TestServer
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.network.DataLoader
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.util.EventBus
import com.quateno.stub.ApiServer
import org.robolectric.Shadows.shadowOf

/**
 * The database filled from the shared stand-in server (TestServer), as the app's start (DataLoader)
 * and the class tab (sections) fill it.
 */
object StandInData {

    private val port by lazy { TestServer.server.port }

    val host: String
        get() = "http://127.0.0.1:$port"

    private var other: ApiServer? = null

    /** Serves the data of another seed file on the shared server's port; the default seed file brings the shared server back. */
    fun serve(seedFile: String) {
        port
        (other ?: TestServer.server).stop()
        other = if (seedFile == "stubs/server/seed.json") null else ApiServer(seedFile).also { it.start(port) }
        if (other == null) TestServer.server.start(port)
    }

    fun load() {
        TestServer.server
        var loaded = false
        val source = EventBus.getInstance().register<String>(EventBus.EventType.WAIT_RELOAD_DATA)
        val subscription = source.subscribe { loaded = true }
        DataLoader.loadCourseData(0)
        idleUntil { loaded }
        subscription.dispose()
        EventBus.getInstance().unregister(EventBus.EventType.WAIT_RELOAD_DATA, source)
        DatabaseManager.sectionDao().insertOrReplaceInTx(RetrofitClient.getApiService().getSectionList().blockingFirst().result)
    }

    /** Runs the main looper while network calls answer, until the condition holds or the time passes. */
    fun idleUntil(millis: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
