/*
 * Drives the practice chapter screen for course 101 of class 1 against a server started for each
 * test and stopped after it, with a sign-in before each test. It checks that two chapters and the
 * first chapter's two sections show, and that a section tapped during a list refresh starts
 * nothing. It then checks that tapping the second chapter swaps in its single section, that
 * tapping that section starts PracticeActivity with the section's id and intent type 1, and that
 * destroying the screen leaves the event bus as it found it.
 */
package com.quateno.lubo.ui.activity.practice

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.quateno.lubo.R
import com.quateno.lubo.StandInSession
import com.quateno.lubo.TestServer
import com.quateno.lubo.ui.StandInData
import com.quateno.lubo.util.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PracticeChaptersActivityTest {
    private val server = TestServer.start()

    @Before
    fun setUp() {
        StandInSession.signIn()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun chaptersAndTheirSectionsShowAndASectionOpensItsQuestions() {
        val app = RuntimeEnvironment.getApplication()
        // Snapshot of the subscribers to the chapter refresh event, taken before the screen
        // exists, so the last assertion can show that destroying the activity gives its
        // subscription back.
        val listening = StandInData.busSubscribers(EventBus.EventType.ON_CHAPTERS_REFRESH_LIST)
        val controller = Robolectric.buildActivity(PracticeChaptersActivity::class.java,
                Intent(app, PracticeChaptersActivity::class.java).putExtra("courseId", 101L).putExtra("classId", 1L)).setup()
        val activity = controller.get()
        val chapters = activity.findViewById<RecyclerView>(R.id.rv_chapters)!!
        val sections = activity.findViewById<RecyclerView>(R.id.rv_sections)!!
        // Rows are laid out only after the asynchronous load answers, so the wait covers
        // childCount as well as itemCount; otherwise getChildAt(0) below could be null.
        StandInData.idleUntil { chapters.adapter!!.itemCount > 0 && chapters.childCount > 0 }

        assertEquals(2, chapters.adapter!!.itemCount)
        assertEquals("会计概述", chapters.getChildAt(0)!!.findViewById<TextView>(R.id.tv_chapter_title)!!.text.toString())
        assertEquals(2, sections.adapter!!.itemCount)
        assertEquals("第一节 会计基本假设", sections.getChildAt(0)!!.findViewById<TextView>(R.id.tv_section_index)!!.text.toString())
        // a tap while the list refreshes has no row to open
        sections.adapter!!.notifyDataSetChanged()
        sections.getChildAt(0)!!.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)

        chapters.getChildAt(1)!!.performClick()
        // Waits for exactly one row, since the first chapter's two rows stay in place until the
        // new section list is bound.
        StandInData.idleUntil { sections.childCount == 1 }
        assertEquals("第一节 货币资金", sections.getChildAt(0)!!.findViewById<TextView>(R.id.tv_section_index)!!.text.toString())

        sections.getChildAt(0)!!.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PracticeActivity::class.java.name, started.component!!.className)
        // The started intent must carry the id of the tapped section, not that of a section from
        // the first chapter.
        assertEquals(621L, started.getLongExtra("sectionId", 0))
        assertEquals(1, started.getIntExtra("intentType", 0))
        controller.destroy()
        assertEquals(listening, StandInData.busSubscribers(EventBus.EventType.ON_CHAPTERS_REFRESH_LIST))
    }
}
