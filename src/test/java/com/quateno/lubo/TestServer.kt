package com.quateno.lubo

import com.quateno.stub.ApiServer

/**
 * The stand-in server, started once per Robolectric sandbox, with the app's hosts pointed at it:
 * RetrofitClient reads its hosts once, and the sandbox (with RetrofitClient) is shared by test classes.
 */
object TestServer {
    val server: ApiServer by lazy {
        ApiServer().apply {
            start(0)
            System.setProperty("lubo.api.url", "http://127.0.0.1:$port/1.0/")
            System.setProperty("lubo.ip.url", "http://127.0.0.1:$port/")
            System.setProperty("aliyun.vod.url", "http://127.0.0.1:$port")
        }
    }
}
