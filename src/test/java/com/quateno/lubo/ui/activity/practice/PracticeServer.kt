package com.quateno.lubo.ui.activity.practice

import android.os.Looper
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.util.SpUtils
import com.quateno.stub.ApiServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The stand-in server with the demo user logged in, for the practice tests. */
class PracticeServer {
    private val server = ApiServer()

    fun start() {
        // RetrofitClient keeps the first host it was given, so a later server takes the same port.
        server.start(System.getProperty("lubo.api.url")?.substringAfterLast(':')?.substringBefore('/')?.toInt() ?: 0)
        System.setProperty("lubo.api.url", "http://127.0.0.1:${server.port}/1.0/")
        System.setProperty("lubo.ip.url", "http://127.0.0.1:${server.port}/")
        val token = RetrofitClient.getApiService().login("13800000000", "e10adc3949ba59abbe56e057f20f883e", "")
                .blockingFirst().result!!.token
        SpUtils.put(RuntimeEnvironment.getApplication(), "ACCESS_TOKEN", token)
    }

    fun stop() = server.stop()

    companion object {
        fun waitUntil(done: () -> Boolean) {
            for (i in 0 until 100) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                Thread.sleep(50)
            }
        }
    }
}
