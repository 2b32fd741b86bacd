package com.quateno.lubo.ui.activity

import android.content.Intent
import android.webkit.WebView
import com.quateno.lubo.R
import com.quateno.lubo.widget.CustomWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class BannerActivityTest {

    @Test
    fun showsTheBannersPageAndOffersToSaveALongPressedImage() {
        val path = "http://127.0.0.1/img/banner-1-detail.png"
        val intent = Intent(RuntimeEnvironment.getApplication(), BannerActivity::class.java).putExtra("path", path)
        val activity = Robolectric.buildActivity(BannerActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<CustomWebView>(R.id.web_view_banner)!!
        assertEquals(path, shadowOf(webView).lastLoadedUrl)

        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, path))
        webView.onLongClick(webView)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNotNull(activity.window.decorView.findViewById<android.view.View>(R.id.tv_dialog_submit_confirm))
    }
}
