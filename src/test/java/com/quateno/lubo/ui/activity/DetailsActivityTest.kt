/*
 * Covers DetailsActivity for course 101: its tabs, title, class list, details page and chapter
 * catalogue, and the call button's permission handling. Each test starts StandInData, loads it,
 * then builds the activity from a courseId extra. The class list fills after setup, so the first
 * test waits on its adapter before reading anything.
 */
package com.quateno.lubo.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.ExpandableListView
import android.widget.TextView
import com.quateno.lubo.R
import com.quateno.lubo.ui.StandInData
import com.quateno.lubo.ui.fragment.DetailsFragment
import com.quateno.lubo.util.DateFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class DetailsActivityTest {

    @Before
    fun startServer() = StandInData.start()

    @After
    fun stopServer() = StandInData.stop()

    @Test
    fun courseTabsShowItsClassesDetailsAndChapters() {
        StandInData.load()
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailsActivity::class.java).putExtra("courseId", 101L)
        val activity = Robolectric.buildActivity(DetailsActivity::class.java, intent).setup().get()
        val classes = activity.findViewById<RecyclerView>(R.id.courseClassList)!!
        // The adapter may still be null right after setup, hence the safe call.
        StandInData.idleUntil { classes.adapter?.itemCount == 2 }

        // There is one tab for each view of the course page.
        assertEquals(3, activity.findViewById<TabLayout>(R.id.viewType)!!.tabCount)
        assertEquals("初级会计实务", activity.findViewById<TextView>(R.id.courseTitle)!!.text.toString())
        assertEquals(2, classes.adapter!!.itemCount)
        // The details page lives in a DetailsFragment, found among the platform fragment manager's
        // fragments. Its WebView sits inside that fragment's view.
        val details = activity.fragmentManager.fragments.first { it is DetailsFragment }.view!!.findViewById<WebView>(R.id.courseDetails)!!
        assertTrue(shadowOf(details).lastLoadDataWithBaseURL.data.contains("会计要素、账户与复式记账、财务报表。"))
        val catalog = activity.findViewById<ExpandableListView>(R.id.courseCatalog)!!
        // Two chapters, the first of which holds two sections.
        assertEquals(2, catalog.expandableListAdapter.groupCount)
        assertEquals(2, catalog.expandableListAdapter.getChildrenCount(0))
        // the course page's catalogue shows no start times
        val row = catalog.expandableListAdapter.getChildView(0, 1, false, null, catalog)
        assertEquals(View.GONE, row.findViewById<View>(R.id.section_time)!!.visibility)
    }

    @Test
    fun callServiceDialsOnlyOnceThePhonePermissionIsGranted() {
        StandInData.load()
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailsActivity::class.java).putExtra("courseId", 101L)
        val activity = Robolectric.buildActivity(DetailsActivity::class.java, intent).setup().get()
        // Drains every started intent until the shadow returns null. Each call therefore sees only
        // starts made since the previous call, and the first call also discards whatever the click
        // itself started.
        fun dialed() = generateSequence { shadowOf(activity).nextStartedActivity }.any { it.action == Intent.ACTION_DIAL }
        // The click asks for the call permission instead of dialing.
        activity.findViewById<View>(R.id.goCustomerService)!!.performClick()
        // a request that is interrupted answers with empty arrays
        activity.onRequestPermissionsResult(DateFormatter.PERMISSION_REQUEST_CODE, arrayOf(), intArrayOf())
        assertFalse(dialed())
        // Only a granted result for the same request code leads to the dial intent.
        activity.onRequestPermissionsResult(DateFormatter.PERMISSION_REQUEST_CODE, arrayOf(Manifest.permission.CALL_PHONE),
                intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(dialed())
    }
}
