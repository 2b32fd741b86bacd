/*
 * Shows the comment fragment for section 10111 in a plain activity with the app theme, against a
 * server started and stopped around each test. It checks that two comments load and that the first
 * row shows the expected user name.
 */
package com.quateno.lubo.ui.fragment

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.quateno.lubo.R
import com.quateno.lubo.ui.StandInData
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CourseCommentFragmentTest {

    @Before
    fun startServer() = StandInData.start()

    @After
    fun stopServer() = StandInData.stop()

    @Test
    fun showsTheSectionsComments() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Set before the fragment is added, so its view inflates with the app theme.
        activity.setTheme(R.style.AppTheme)
        activity.fragmentManager.beginTransaction().add(android.R.id.content, CourseCommentFragment.newInstance(10111L)).commitNow()
        val list = activity.findViewById<RecyclerView>(R.id.sectionComment)!!
        StandInData.idleUntil { list.adapter?.itemCount == 2 }

        assertEquals(2, list.adapter!!.itemCount)
        // The list is measured and laid out by hand so that getChildAt(0) returns a row; an
        // adapter count alone creates no child views.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        assertEquals("王同学", list.getChildAt(0).findViewById<TextView>(R.id.userName)!!.text.toString())
    }
}
