package com.quateno.lubo.ui.activity.practice

import com.quateno.lubo.TestServer
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.ui.StandInData
import com.quateno.lubo.util.SpUtils
import com.quateno.stub.ApiServer
import org.robolectric.RuntimeEnvironment

/** The stand-in server with the demo user logged in, for the practice tests. */
class PracticeServer {
    private lateinit var server: ApiServer

    fun start() {
        server = TestServer.start()
        val token = RetrofitClient.getApiService().login("13800000000", "e10adc3949ba59abbe56e057f20f883e", "")
                .blockingFirst().result!!.token
        SpUtils.put(RuntimeEnvironment.getApplication(), "ACCESS_TOKEN", token)
    }

    fun stop() = server.stop()

    companion object {
        fun waitUntil(done: () -> Boolean) = StandInData.idleUntil(condition = done)
    }
}
