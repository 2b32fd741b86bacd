/*
 * Drives ProtocolPDFActivity against the server that StandInSession.login() starts, reading the
 * course's agreement through the token API before and after the page is used. The page is opened
 * with the extras the class tab passes for an unsigned course. The test checks that the WebView
 * was pointed at the bundled index.html with the agreement file's URL as its query. It then taps
 * the agreement button and expects both PlayActivity to start and the server to hold the agreement
 * as signed.
 */
package com.quateno.lubo.ui.activity

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import com.quateno.lubo.R
import com.quateno.lubo.StandInSession
import com.quateno.lubo.network.RetrofitClient
import com.quateno.stub.ApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProtocolPDFActivityTest {

    private lateinit var server: ApiServer

    @After
    fun stopServer() = server.stop()

    @Test
    fun showsTheAgreementAndOnceConfirmedPlaysAndIsNotAskedAgain() {
        server = StandInSession.login()
        val agreement = RetrofitClient.getTokenApiService().getAgreement(201L, 5L).blockingFirst().result!!
        // The agreement must start unsigned (isAgree 0), so the later value of 1 can only come
        // from the button tap.
        assertEquals(0, agreement.isAgree)
        // the extras the class tab hands over for an unsigned course
        val intent = Intent(RuntimeEnvironment.getApplication(), ProtocolPDFActivity::class.java)
                .putExtra("courseId", 201L).putExtra("classId", 5L).putExtra("pdfUrl", agreement.fileName)
                .putExtra("isLive", false).putExtra("roomId", 0)
        val page = Robolectric.buildActivity(ProtocolPDFActivity::class.java, intent).setup().get()
        val shown = shadowOf(page.findViewById<WebView>(R.id.web_view)!!).lastLoadedUrl
        assertEquals("file:///android_asset/index.html?http://127.0.0.1:${server.port}/${agreement.fileName}", shown)
        assertTrue(page.assets.open("index.html").reader().readText().contains("location.search"))

        page.findViewById<TextView>(R.id.btn_agreement)!!.performClick()
        // Lets the confirmation request finish before the started activity and the server's state
        // are checked.
        StandInSession.settle()
        val play = shadowOf(page).nextStartedActivity
        assertEquals(PlayActivity::class.java.name, play.component!!.className)
        assertEquals(201L, play.getLongExtra("courseId", 0))
        // Re-reading from the server proves the confirmation was stored, which is what keeps the
        // page from being asked again.
        assertEquals(1, RetrofitClient.getTokenApiService().getAgreement(201L, 5L).blockingFirst().result!!.isAgree)
    }
}
