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
 * The stand-in server for a test, and the database filled from it as the app's start (DataLoader) and
 * the class tab (sections) fill it.
 */
object StandInData {

    private var server: ApiServer? = null

    val host: String
        get() = System.getProperty("lubo.api.url")!!.substringBefore("/1.0/")

    /** Starts a fresh server (TestServer.start) on the seed file; stop it after the test. */
    fun start(seedFile: String? = null) {
        server = TestServer.start(seedFile)
        // RetrofitClient's token is one shared field: reread it from this test's empty preferences
        RetrofitClient.getTokenApiService()
    }

    fun stop() {
        server?.stop()
        server = null
    }

    fun load() {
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
    fun idleUntil(millis: Long = 30000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
