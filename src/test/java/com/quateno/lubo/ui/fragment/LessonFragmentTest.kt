/*
 * Tests the lessons fragment in a plain host activity. With course 101 and its MyCourse row in the
 * database, tapping the first row starts PracticeMainActivity with the course id, class id and
 * title. That screen's wrong-topic entry then starts PracticeActivity with intent type 2. A second
 * test detaches the fragment, posts LOGIN_SUCCESS on RxBus and expects no RxJava error, so a login
 * that arrives after the view is gone is taken without failing.
 */
package com.quateno.lubo.ui.fragment

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import com.quateno.lubo.R
import com.quateno.lubo.bean.Course
import com.quateno.lubo.bean.MyCourse
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.ui.activity.practice.PracticeActivity
import com.quateno.lubo.ui.activity.practice.PracticeMainActivity
import com.quateno.lubo.ui.StandInData
import com.quateno.lubo.util.RxBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LessonFragmentTest {

    @Test
    fun aCourseOpensItsPractice() {
        DatabaseManager.courseDao().insertOrReplace(Course(101L, 1L, 1, "初级会计实务", "", "", ""))
        // Both rows are written before the fragment is added, since its list is built from the
        // database when it loads.
        DatabaseManager.myCourseDao().insertOrReplace(MyCourse(1L, 101L, 1L, "0"))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.fragmentManager.beginTransaction().add(android.R.id.content, LessonFragment()).commitNow()
        // Runs the main-thread work queued while loading, so the list has a laid-out row before
        // getChildAt(0).
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<RecyclerView>(R.id.lessonList)!!.getChildAt(0)!!.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PracticeMainActivity::class.java.name, started.component!!.className)
        assertEquals(101L, started.getLongExtra("courseId", 0))
        assertEquals(1L, started.getLongExtra("classId", 0))
        assertEquals("初级会计实务", started.getStringExtra("courseTitle"))

        // The started intent is fed straight into a new PracticeMainActivity, so its extras drive
        // that screen as they would on a device.
        val main = Robolectric.buildActivity(PracticeMainActivity::class.java, started).setup().get()
        main.findViewById<android.view.View>(R.id.tv_wrong_topic_record)!!.performClick()
        val wrong = shadowOf(main).nextStartedActivity
        assertEquals(PracticeActivity::class.java.name, wrong.component!!.className)
        assertEquals(2, wrong.getIntExtra("intentType", 0))
    }

    @Test
    fun aLoginAfterItsViewIsGoneIsTakenQuietly() {
        val fragment = LessonFragment()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.fragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // detach keeps the fragment in the manager but destroys its view, which is the state the
        // login event must meet.
        activity.fragmentManager.beginTransaction().detach(fragment).commitNow()
        assertEquals(listOf<Throwable>(), StandInData.rxErrors {
            RxBus.get().post(RxBus.Key.LOGIN_SUCCESS, true)
            shadowOf(Looper.getMainLooper()).idle()
        })
    }
}
