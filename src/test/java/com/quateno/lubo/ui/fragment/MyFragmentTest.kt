/*
 * Shows the profile fragment through ClassTab after a login, and checks that the user name from
 * the server appears and that each entry starts its screen. Personal data and system setup both
 * open SettingActivity, told apart by the data strings personal and system. Feedback opens
 * FeedBackActivity and the cache entry opens VideoDownloadActivity.
 */
package com.quateno.lubo.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.quateno.lubo.R
import com.quateno.lubo.StandInSession
import com.quateno.lubo.ui.activity.SettingActivity
import com.quateno.lubo.ui.activity.VideoDownloadActivity
import com.quateno.lubo.ui.activity.feedback.FeedBackActivity
import com.quateno.stub.ApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFragmentTest {

    private lateinit var server: ApiServer

    @After
    fun stopServer() = server.stop()

    @Test
    fun showsTheUserAndEachEntryOpensItsScreen() {
        server = StandInSession.login()
        val activity = ClassTab.show(MyFragment())
        assertEquals("演示学员", activity.findViewById<TextView>(R.id.tv_user_name)!!.text.toString())

        // Each read takes the intent off the shadow's queue of started activities, so every call
        // of open sees only what its own click started.
        fun open(id: Int): Intent {
            activity.findViewById<View>(id)!!.performClick()
            return shadowOf(activity).nextStartedActivity
        }
        assertEquals("personal", open(R.id.tv_personal_data).dataString)
        assertEquals("system", open(R.id.tv_system_setup).dataString)
        // System setup is clicked a second time because the intent read on the line above was
        // already taken off the queue.
        assertEquals(SettingActivity::class.java.name, open(R.id.tv_system_setup).component!!.className)
        assertEquals(FeedBackActivity::class.java.name, open(R.id.tv_problem_feedback).component!!.className)
        assertEquals(VideoDownloadActivity::class.java.name, open(R.id.tv_my_cache).component!!.className)
    }
}
