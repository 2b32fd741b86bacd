/*
 * Checks BannerActivity's web page and its save-image flow. The first test only reads what the
 * WebView shadow recorded, so it needs no server. The second starts StandInData and, for each of
 * two image URLs, opens a screen, long-presses an image, confirms the dialog and waits for the
 * failure toast. Both tests use setHitTestResult to tell onLongClick that an image lies under the
 * press.
 */
package com.quateno.lubo.ui.activity

import android.content.Intent
import android.os.Environment
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import com.quateno.lubo.R
import com.quateno.lubo.ui.StandInData
import com.quateno.lubo.widget.CustomWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BannerActivityTest {

    @After
    fun stopServer() = StandInData.stop()

    @Test
    fun showsTheBannersPageAndOffersToSaveALongPressedImage() {
        val path = "http://127.0.0.1/img/banner-1-detail.png"
        val intent = Intent(RuntimeEnvironment.getApplication(), BannerActivity::class.java).putExtra("path", path)
        val activity = Robolectric.buildActivity(BannerActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<CustomWebView>(R.id.web_view_banner)!!
        // The shadow records the URL passed to loadUrl without fetching it.
        assertEquals(path, shadowOf(webView).lastLoadedUrl)
        // The page may never load plain http content inside a secure page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.settings.mixedContentMode)

        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, path))
        webView.onLongClick(webView)
        // The dialog is shown through the main looper, so it exists only after idling.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNotNull(activity.window.decorView.findViewById<android.view.View>(R.id.tv_dialog_submit_confirm))
    }

    @Test
    fun savingAnImageThatCannotBeDownloadedOrWrittenSaysItFailed() {
        StandInData.start()
        File(Environment.getExternalStorageDirectory(), "code.jpg").mkdirs() // the saved image's file can't be written
        // Each pass builds its own activity. The directory made above blocks the write whichever
        // image is used, so both passes must end in the same toast.
        for (image in listOf("${StandInData.host}/missing.png", "${StandInData.host}/img/banner-1-detail.png")) {
            val intent = Intent(RuntimeEnvironment.getApplication(), BannerActivity::class.java).putExtra("path", image)
            val activity = Robolectric.buildActivity(BannerActivity::class.java, intent).setup().get()
            val webView = activity.findViewById<CustomWebView>(R.id.web_view_banner)!!
            shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image))
            webView.onLongClick(webView)
            shadowOf(android.os.Looper.getMainLooper()).idle()
            // Clears the previous pass's toast, so the wait below ends only on a toast from this
            // pass.
            ShadowToast.reset()
            activity.window.decorView.findViewById<View>(R.id.tv_dialog_submit_confirm)!!.performClick()
            // The toast arrives some time after the click, so the test idles for it with a limit
            // of 5000.
            StandInData.idleUntil(5000) { ShadowToast.getLatestToast() != null }
            assertEquals("保存图片失败", ShadowToast.getTextOfLatestToast())
        }
    }
}
