/*
 * Runs the app from its launcher intent through StandInData.startLoggedOut, which carries the
 * whole logged-out start flow, while a TestServer answers its loads.
 */
package com.quateno.lubo.ui.activity

import com.quateno.lubo.TestServer
import com.quateno.lubo.ui.StandInData
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start: splash → category list → choosing a category → home; a tab that needs a login opens the
 * login screen while logged out.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    private val server = TestServer.start()

    @After
    fun stop() = server.stop()

    @Test
    fun splashThenCategoryThenHome() {
        val app = RuntimeEnvironment.getApplication()
        // The intent comes from the package manager, so whatever activity the manifest marks as
        // launcher is what starts.
        StandInData.startLoggedOut(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }
}
