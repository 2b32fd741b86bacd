package com.quateno.lubo.ui

import android.os.Looper
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.network.DataLoader
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.util.EventBus
import com.quateno.stub.ApiServer
import org.robolectric.Shadows.shadowOf
import java.net.BindException

/**
 * The stand-in API server, started once for the test JVM (RetrofitClient reads its host once), and
 * the database filled from it as the app's start (DataLoader) and the class tab (sections) fill it.
 */
object StandInData {

    /** The server's address. Where another test class already pointed RetrofitClient at a port, that port is kept. */
    val host: String by lazy {
        val port = Regex(":(\\d+)/").find(System.getProperty("lubo.api.url", ""))?.groupValues?.get(1)?.toInt() ?: 0
        try {
            server = ApiServer().also { it.start(port) }
        } catch (e: BindException) {
            // that test's server still answers
        }
        val host = "http://127.0.0.1:" + (if (port != 0) port else server!!.port)
        System.setProperty("lubo.api.url", "$host/1.0/")
        System.setProperty("lubo.ip.url", "$host/")
        System.setProperty("aliyun.vod.url", host)
        host
    }

    private var server: ApiServer? = null

    /** Serves the data of another seed file, on the same port, from now on. */
    fun serve(seedFile: String) {
        val port = host.substringAfterLast(':').toInt()
        server?.stop()
        server = ApiServer(seedFile).also { it.start(port) }
    }

    fun load() {
        host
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
