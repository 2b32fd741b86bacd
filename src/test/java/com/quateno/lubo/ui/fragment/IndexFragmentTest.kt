/*
 * Exercises the home fragment against a server started and stopped around each test. showHome
 * stores the chosen category id in SpUtils, hosts IndexFragment in a plain activity and waits
 * until the banner's pager has an adapter. The tests check that category 1 shows its banners,
 * courses, open courses with start times and information items with their dates. They also check
 * that the category menu starts a new home for category 2, that taps on a banner or an information
 * item start their pages, and that booking an open course writes an event with a reminder into
 * CalendarProviderFake.
 */
package com.quateno.lubo.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.quateno.lubo.R
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.ui.StandInData
import com.quateno.lubo.ui.activity.BannerActivity
import com.quateno.lubo.ui.activity.ContentWithWebViewActivity
import com.quateno.lubo.util.CalendarProviderFake
import com.quateno.lubo.util.SpUtils
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IndexFragmentTest {

    @Before
    fun startServer() = StandInData.start()

    @After
    fun stopServer() = StandInData.stop()

    private fun showHome(categoryId: Long): Activity {
        // NOW_CATEGORY_ID must be stored before the fragment is added, because the fragment loads
        // the home for the category held there.
        SpUtils.put(RuntimeEnvironment.getApplication(), "NOW_CATEGORY_ID", categoryId)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.fragmentManager.beginTransaction().add(android.R.id.content, IndexFragment()).commitNow()
        // An adapter on the banner's pager marks the home's data as arrived, so the lists below
        // can be read.
        StandInData.idleUntil { pager(activity).adapter != null }
        return activity
    }

    /**
     * Relies on the Banner's first child being its ViewPager; the cast throws otherwise.
     */
    private fun pager(home: Activity) = home.findViewById<Banner>(R.id.indexBannerSlider)!!.getChildAt(0) as ViewPager

    private fun titles(home: Activity, list: Int, title: Int): List<String> {
        val view = home.findViewById<RecyclerView>(list)!!
        // Reads only attached rows, in screen order, so a list longer than the screen yields just
        // its visible titles.
        return (0 until view.childCount).map { view.getChildAt(it).findViewById<TextView>(title)!!.text.toString() }
    }

    @Test
    fun homeShowsTheChosenCategoryAndTheCategoryCanBeChanged() {
        StandInData.load()
        var home = showHome(1)
        assertEquals(2, pager(home).adapter!!.count)
        assertEquals(listOf("初级会计实务", "经济法基础"), titles(home, R.id.indexCourse, R.id.itemTitle))
        assertEquals(listOf("财务管理公式速记", "经济法高频考点"), titles(home, R.id.indexOpen, R.id.courseTitle))
        // the upcoming open course shows when it starts
        val start = DatabaseManager.openCourseDao().load(303L).start_time * 1000
        // start_time is stored in seconds and Date takes milliseconds, hence the factor 1000
        // above; the pattern gives month, day and time in the China locale, and the first open
        // course row must show exactly that text.
        assertEquals(SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(Date(start)), titles(home, R.id.indexOpen, R.id.startTime)[0])
        assertEquals(3, home.findViewById<RecyclerView>(R.id.indexInfo)!!.adapter!!.itemCount)
        // each information item shows the day it was written
        val written = DatabaseManager.informationDao().loadAll().associate { it.title to SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(it.create_time)) }
        // create_time goes to Date unscaled, so it is read as milliseconds; each shown title is
        // looked up in this map, and the resulting dates must match the date texts of the rows in
        // the same order.
        assertEquals(titles(home, R.id.indexInfo, R.id.infoTitle).map { written[it] }, titles(home, R.id.indexInfo, R.id.infoTime))
        // the information list draws its dividers from the rows' tags
        val information = home.findViewById<RecyclerView>(R.id.indexInfo)!!
        // Drawing onto a bitmap the size of the list runs its divider decoration over every
        // laid-out row; the check is that drawing completes without throwing.
        information.draw(Canvas(Bitmap.createBitmap(information.width, information.height, Bitmap.Config.ARGB_8888)))

        // the menu's category list starts a new home for the category chosen there
        home.findViewById<View>(R.id.iv_back)!!.performClick()
        // The menu button on the home starts the category chooser, which is launched here so that
        // its own list can be tapped.
        val choice = StandInData.launch(StandInData.next(home, "ChoiceCategoryActivity"))
        val categories = choice.findViewById<RecyclerView>(R.id.rv_category_list)!!
        StandInData.idleUntil { categories.childCount > 1 }
        // Taps the second category, which must start a home with categoryId 2.
        categories.getChildAt(1).performClick()
        val next = StandInData.next(choice, "IndexActivity")
        // The home activity must be declared with the standard launch mode, so a category choice
        // stacks a new home rather than reusing the old one.
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, home.packageManager.getActivityInfo(next.component!!, 0).launchMode)
        home = StandInData.launch(next)
        assertEquals(2L, next.getLongExtra("categoryId", -1))
        assertEquals(listOf("建设工程经济", "建设工程法规"), titles(home, R.id.indexCourse, R.id.itemTitle))
        assertEquals(listOf("一建经济开班第一课"), titles(home, R.id.indexOpen, R.id.courseTitle))
    }

    @Test
    fun bannerAndInformationOpenTheirPages() {
        StandInData.load()
        val home = showHome(1)
        pager(home).getChildAt(0).performClick()
        val banner = shadowOf(home).nextStartedActivity
        assertEquals(BannerActivity::class.java.name, banner.component!!.className)
        // The banner's detail path is built on the server's host, so the started page must point
        // back to that server.
        assertEquals("${StandInData.host}/img/banner-1-detail.png", banner.getStringExtra("path"))

        home.findViewById<RecyclerView>(R.id.indexInfo)!!.getChildAt(0).performClick()
        val information = shadowOf(home).nextStartedActivity
        assertEquals(ContentWithWebViewActivity::class.java.name, information.component!!.className)
        assertEquals(401L, information.getLongExtra("informationId", -1))
    }

    @Test
    fun bookingAnOpenCourseAddsACalendarEvent() {
        StandInData.load()
        // Storage and calendar permissions are granted up front so that no permission request
        // interrupts the booking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
        // Registers CalendarProviderFake under the calendar authority, so the booking's inserts
        // land in its rows map.
        val calendar = Robolectric.setupContentProvider(CalendarProviderFake::class.java, "com.android.calendar")
        val home = showHome(1)
        home.findViewById<RecyclerView>(R.id.indexOpen)!!.getChildAt(0).findViewById<View>(R.id.getOrder)!!.performClick()
        // The booking writes its event asynchronously, and the first row in events is the sign
        // that it has finished.
        StandInData.idleUntil { calendar.rows["events"]!!.isNotEmpty() }

        val course = DatabaseManager.openCourseDao().load(303L)
        assertEquals(1, course.orderStatus)
        assertEquals(course.start_time * 1000, calendar.rows["events"]!![0].getAsLong("dtstart"))
        // The booking adds a reminder 10 minutes before the start.
        assertEquals(10, calendar.rows["reminders"]!![0].getAsInteger("minutes"))
    }
}
