/*
 * Starts ApiServer and points the app's four base URLs at it through system properties.
 */
package com.quateno.lubo

import com.quateno.stub.ApiServer

/**
 * Starts a fresh stand-in server with the app's hosts pointed at it; stop it after the test.
 * RetrofitClient reads its hosts once per Robolectric sandbox, so every later server takes the same port.
 */
object TestServer {
    /** Without a [seedFile], the server reads its usual seed. */
    fun start(seedFile: String? = null): ApiServer =
            (seedFile?.let(::ApiServer) ?: ApiServer()).apply {
                start(System.getProperty("lubo.api.url")?.substringAfterLast(':')?.substringBefore('/')?.toInt() ?: 0)
                // Written after start, since port is known only then.
                System.setProperty("lubo.api.url", "http://127.0.0.1:$port/1.0/")
                System.setProperty("lubo.ip.url", "http://127.0.0.1:$port/")
                System.setProperty("aliyun.vod.url", "http://127.0.0.1:$port")
                System.setProperty("lubo.pdf.url", "http://127.0.0.1:$port/")
            }
}
