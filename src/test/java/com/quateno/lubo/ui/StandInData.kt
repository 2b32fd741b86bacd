package com.quateno.lubo.ui

import android.os.Looper
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.network.DataLoader
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.util.EventBus
import com.quateno.stub.ApiServer
import org.robolectric.Shadows.shadowOf

/**
 * The stand-in API server, started once for the test JVM (RetrofitClient reads its host once), and
 * the database filled from it as the app's start (DataLoader) and the class tab (sections) fill it.
 */
object StandInData {

    val server: ApiServer by lazy {
        ApiServer().also {
            it.start(0)
            System.setProperty("lubo.api.url", "http://127.0.0.1:${it.port}/1.0/")
            System.setProperty("lubo.ip.url", "http://127.0.0.1:${it.port}/")
            System.setProperty("aliyun.vod.url", "http://127.0.0.1:${it.port}")
        }
    }

    fun load() {
        server
        var loaded = false
        val source = EventBus.getInstance().register<String>(EventBus.EventType.WAIT_RELOAD_DATA)
        val subscription = source.subscribe { loaded = true }
        DataLoader.loadCourseData(0)
        idleUntil { loaded }
        subscription.dispose()
        EventBus.getInstance().unregister(EventBus.EventType.WAIT_RELOAD_DATA, source)
        DatabaseManager.sectionDao().insertOrReplaceInTx(RetrofitClient.getApiService().getSectionList().blockingFirst().result)
    }

    /** Runs the main looper while network calls answer, until the condition holds or 10 s pass. */
    fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
