/*
 * Opens ContentWithWebViewActivity for one information item and checks that its title goes to the
 * title view and its body to the WebView. StandInData is started before and stopped after each
 * test, and load runs before the activity is built.
 */
package com.quateno.lubo.ui.activity

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import com.quateno.lubo.R
import com.quateno.lubo.ui.StandInData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContentWithWebViewActivityTest {

    @Before
    fun startServer() = StandInData.start()

    @After
    fun stopServer() = StandInData.stop()

    @Test
    fun informationShowsItsTitleAndText() {
        StandInData.load()
        val intent = Intent(RuntimeEnvironment.getApplication(), ContentWithWebViewActivity::class.java)
                .putExtra("informationId", 401L).putExtra("type", 2)
        val activity = Robolectric.buildActivity(ContentWithWebViewActivity::class.java, intent).setup().get()

        assertEquals("2024年初级会计考试报名时间公布", activity.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        // The body is loaded as HTML data rather than by URL, so the check reads the data string
        // the shadow kept.
        val page = shadowOf(activity.findViewById<WebView>(R.id.messageContent)!!).lastLoadDataWithBaseURL.data
        assertTrue(page.contains("报名时间为11月中旬，请考生留意当地通知。"))
    }
}
