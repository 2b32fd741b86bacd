/*
 * Tests the practice screen and its mark-papers screen against a TestServer, with a signed-in
 * session and two question sections stored in the database. open builds PracticeActivity with an
 * intentType, a section and an optional section list. It waits until the pager has an adapter or
 * the multi-state layout shows an error. page moves the pager and finds the fragment for that
 * page: a question fragment for every page but the last, which is the answer card. Helpers choose
 * options by adapter position, hand in from the last page and follow the started intent to
 * PracticeMarkPapersActivity.
 */
package com.quateno.lubo.ui.activity.practice

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.quateno.lubo.R
import com.quateno.lubo.StandInSession
import com.quateno.lubo.TestServer
import com.quateno.lubo.bean.Question
import com.quateno.lubo.bean.QuestionSection
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.ui.StandInData
import com.quateno.lubo.ui.activity.practice.fragment.PracticeAnswerCardFragment
import com.quateno.lubo.ui.activity.practice.fragment.PracticeItemFragment
import com.quateno.lubo.util.EventBus
import com.quateno.lubo.util.SpUtils
import com.quateno.lubo.widget.CustomViewPager
import com.quateno.lubo.widget.multistate.MultiStateLinearLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PracticeActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = TestServer.start()
    /**
     * Every controller that open builds is kept here and destroyed in tearDown before the server
     * stops.
     */
    private val opened = ArrayList<ActivityController<PracticeActivity>>()
    // The sections as the chapters screen stores them and hands them over when it opens one.
    private val sections = arrayListOf(QuestionSection(611L, 61L, "会计基本假设", 4, 0, 0), QuestionSection(612L, 61L, "会计要素", 2, 0, 0))

    @Before
    fun setUp() {
        StandInSession.signIn()
        // The fourth constructor value matches each section's question count: 611 opens as 4
        // question pages plus the hand-in page.
        DatabaseManager.questionSectionDao().insertOrReplaceInTx(sections)
    }

    @After
    fun tearDown() {
        opened.forEach { it.destroy() }
        server.stop()
    }

    /** Opens the practice screen and waits for its questions (pages holds them plus the hand-in page) or its error. */
    private fun open(intentType: Int, sectionId: Long = 0, list: ArrayList<QuestionSection>? = null): PracticeActivity {
        val controller = Robolectric.buildActivity(PracticeActivity::class.java, Intent(app, PracticeActivity::class.java)
                .putExtra("intentType", intentType).putExtra("sectionId", sectionId).putExtra("sectionList", list)
                .putExtra("courseId", 101L).putExtra("classId", 1L).putExtra("title", "练习")).setup()
        opened.add(controller)
        // Either outcome ends the wait, so tests of a failed load also get their activity back.
        StandInData.idleUntil { pager(controller.get()).adapter != null || msll(controller.get()).isError }
        return controller.get()
    }

    private fun msll(activity: PracticeActivity) = activity.findViewById<MultiStateLinearLayout>(R.id.msll_practice)!!

    private fun pager(activity: PracticeActivity) = activity.findViewById<CustomViewPager>(R.id.vp_practice)!!

    /** The page's view, after the pager moved to it. */
    private fun page(activity: PracticeActivity, index: Int): View {
        pager(activity).currentItem = index
        shadowOf(Looper.getMainLooper()).idle()
        // Question fragments carry a 1-based position argument, so page index 0 matches position
        // 1; the last index, count - 1, is the answer card.
        val fragment = activity.fragmentManager.fragments.first {
            if (index == pager(activity).adapter!!.count - 1) it is PracticeAnswerCardFragment
            else it is PracticeItemFragment && it.arguments!!.getInt("position") == index + 1
        }
        return fragment.view!!
    }

    private fun title(activity: PracticeActivity, index: Int) =
            page(activity, index).findViewById<TextView>(R.id.tv_paper_title)!!.text.toString()

    private fun choose(activity: PracticeActivity, index: Int, vararg options: Int) {
        val list = page(activity, index).findViewById<RecyclerView>(R.id.rcv_question_options)!!
        // Options fill the RecyclerView after the page shows, so the wait for rows must come
        // before any click.
        StandInData.idleUntil { list.childCount > 0 }
        // Each option is an adapter position; several values choose several options on a
        // multiple-choice question.
        for (option in options) list.findViewHolderForAdapterPosition(option)!!.itemView.performClick()
    }

    private fun handIn(activity: PracticeActivity) {
        // Passes through the last question page before moving to the answer card, whose btn_click
        // hands in.
        page(activity, pager(activity).adapter!!.count - 2)
        page(activity, pager(activity).adapter!!.count - 1).findViewById<View>(R.id.btn_click)!!.performClick()
    }

    /** The answer card's hand-in button: the dialog's, not a pager page's. */
    private fun cardButton(activity: PracticeActivity): View {
        val found = ArrayList<View>()
        activity.window.decorView.findViewsWithText(found, "交卷", View.FIND_VIEWS_WITH_TEXT)
        // Walks each match's parents and keeps the first one that has no pager ancestor; first
        // throws if every match lies inside the pager.
        return found.first { v -> generateSequence(v.parent) { it.parent }.none { it === pager(activity) } }
    }

    private fun markPapers(activity: PracticeActivity) =
            StandInData.launch(StandInData.next(activity, "practice.PracticeMarkPapersActivity")) as PracticeMarkPapersActivity

    @Test
    fun sectionQuestionsShowOnePerPageWithTheirOptions() {
        val activity = open(1, 611)
        // 4 questions plus the hand-in page give 5 pages.
        assertEquals(5, pager(activity).adapter!!.count)
        assertEquals("会计主体假设规定了会计核算的什么？", title(activity, 0))
        val options = page(activity, 0).findViewById<RecyclerView>(R.id.rcv_question_options)!!
        StandInData.idleUntil { options.childCount == 4 }
        // The second option row, index 1, must read as option B.
        assertEquals("B. 空间范围", options.getChildAt(1)!!.findViewById<TextView>(R.id.tv_q_option)!!.text.toString())
        assertEquals("下列属于会计基本假设的有？", title(activity, 1))
    }

    @Test
    fun thePracticeIsTimed() {
        val activity = open(1, 611)
        val clock = page(activity, 0).findViewById<TextView>(R.id.tv_look_answer)!!
        // Advances the main looper's clock by five seconds so the timer can tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // Compared as strings: in the zero-padded HH:MM:SS form, text order equals time order,
        // e.g. "00:00:07" >= "00:00:05".
        StandInData.idleUntil { clock.text.toString() >= "00:00:05" }
        assertTrue(clock.text.toString(), clock.text.toString() >= "00:00:05")
    }

    @Test
    fun handingInShowsTheAccuracyAndTheWrongRecordHoldsOnlyTheWrongOne() {
        // Collecting these three questions makes them what intentType 3 loads, so the pager has 3
        // + 1 pages.
        for (qid in longArrayOf(7001, 7002, 7005)) RetrofitClient.getTokenApiService().collectQuestion(qid, "collect").blockingFirst()
        val activity = open(3)
        assertEquals(4, pager(activity).adapter!!.count)
        choose(activity, 0, 1)          // right
        choose(activity, 1, 0)          // wrong: two of the right options left out
        choose(activity, 2, 2)          // right
        handIn(activity)
        // Every question is answered, so handing in goes straight on without a confirmation
        // dialog.
        assertFalse(ShadowDialog.getLatestDialog() is MaterialDialog)

        val marks = markPapers(activity)
        // 2 right of 3 is 66.7%, shown rounded as 67%.
        assertEquals("67%", marks.findViewById<TextView>(R.id.tv_mark_papers_accuracy)!!.text.toString())
        assertEquals("答对 2 题，共 3 题", marks.findViewById<TextView>(R.id.tv_accuracy)!!.text.toString())
        marks.findViewById<View>(R.id.ll_mark_papers_again)!!.performClick()
        val again = shadowOf(marks).nextStartedActivity
        // Practising again restarts with the same intentType and title.
        assertEquals(3, again.getIntExtra("intentType", 0))
        assertEquals("练习", again.getStringExtra("title"))

        val wrong = open(2)
        // Only the wrongly answered question was recorded: 1 question plus the hand-in page.
        assertEquals(2, pager(wrong).adapter!!.count)
        assertEquals("下列属于会计基本假设的有？", title(wrong, 0))
    }

    @Test
    fun theAccuracyIsTheRoundedShareOfRightAnswers() {
        // Seven questions: ids 1 and 2 get exerciseState 1 and the other five get 2, and the test
        // counts only the first two as right.
        val questions = ArrayList((1..7).map { Question().apply { id = it.toLong(); exerciseState = if (it <= 2) 1 else 2 } })
        val marks = StandInData.launch(Intent(app, PracticeMarkPapersActivity::class.java).putParcelableArrayListExtra("questionList", questions))
        // 2 of 7 is 28.57%, shown as 29%, so the share is rounded, not truncated.
        assertEquals("29%", marks.findViewById<TextView>(R.id.tv_mark_papers_accuracy)!!.text.toString())
    }

    @Test
    fun theNextSectionGetsTheListAndItsPlaceInIt() {
        val activity = open(1, 611, sections)
        // The event's value 1 is the place of the next section in the list that was handed over.
        EventBus.getInstance().post(EventBus.EventType.ON_QUESTION_NEXT_SECTION, 1)
        val next = StandInData.next(activity, "practice.PracticeActivity")
        // Place 1 in [611, 612] is section 612, and the whole list travels with it.
        assertEquals(612L, next.getLongExtra("sectionId", 0))
        assertEquals(1, next.getIntExtra("sectionPosition", 0))
        assertEquals(listOf(611L, 612L), next.getParcelableArrayListExtra<QuestionSection>("sectionList")!!.map { it.id })

        // Nothing was answered, so handing in asks first, and the dialog's positive button goes
        // ahead.
        handIn(activity)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        val marks = markPapers(activity)
        // The next-section button on the marks screen must send the same section and place.
        marks.findViewById<View>(R.id.ll_mark_papers_next)!!.performClick()
        val fromMarks = shadowOf(marks).nextStartedActivity
        assertEquals(612L, fromMarks.getLongExtra("sectionId", 0))
        assertEquals(1, fromMarks.getIntExtra("sectionPosition", 0))
    }

    @Test
    fun aLoadRetriedAfterAFailureHandlesEachEventOnce() {
        // A token the server does not accept is stored before the service is fetched, so the first
        // load is refused.
        SpUtils.put(app, "ACCESS_TOKEN", "expired")
        RetrofitClient.getTokenApiService()
        val activity = open(1, 611, sections)
        // The refused load starts LoginActivity; signing in again lets the retry succeed.
        StandInData.next(activity, "LoginActivity")
        StandInSession.signIn()
        (activity.findViewById<View>(R.id.ms_tv_retry_load)!!.parent as View).performClick()
        StandInData.idleUntil { pager(activity).adapter != null }
        // After a failed load and a retry, one event must start exactly one next-section activity.
        EventBus.getInstance().post(EventBus.EventType.ON_QUESTION_NEXT_SECTION, 1)
        assertEquals(612L, StandInData.next(activity, "practice.PracticeActivity").getLongExtra("sectionId", 0))
        // No second started activity: the event was handled once, not once for each load.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun anUnansweredHandInAsksFirst() {
        val activity = open(1, 612)
        // Option 2 on the first of two questions; the second stays unanswered.
        choose(activity, 0, 2)
        page(activity, 0).findViewById<View>(R.id.tv_practice_answer_sheet)!!.performClick()
        cardButton(activity).performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // The dialog's text is the string for handing in with unanswered questions.
        assertEquals(app.getString(R.string.dialog_submit_handed), dialog.contentView!!.text.toString())
        // Nothing starts until the dialog is confirmed.
        assertNull(shadowOf(activity).nextStartedActivity)

        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        val marks = markPapers(activity)
        // One right answer out of 2 questions gives 50%.
        assertEquals("50%", marks.findViewById<TextView>(R.id.tv_mark_papers_accuracy)!!.text.toString())
    }

    @Test
    fun aCollectedQuestionIsStoredAndShowsInTheCollection() {
        val activity = open(1, 612)
        val collect = page(activity, 0).findViewById<View>(R.id.ll_collect)!!
        // refused while the session has lapsed: the question stays uncollected and the next tap collects it
        SpUtils.put(app, "ACCESS_TOKEN", "expired")
        RetrofitClient.getTokenApiService()
        collect.performClick()
        // The refused tap starts LoginActivity, and signIn then stores a working token again.
        StandInData.next(activity, "LoginActivity")
        StandInSession.signIn()
        Thread.sleep(1600)
        collect.performClick()
        // Polls the collection through the API, with the same type, course and class that open(3)
        // uses, until the tapped question is stored.
        StandInData.idleUntil { RetrofitClient.getTokenApiService().getQuestionList(3, 101, 1).blockingFirst().result!!.isNotEmpty() }

        val collected = open(3)
        // Only this question is collected: 1 question plus the hand-in page.
        assertEquals(2, pager(collected).adapter!!.count)
        assertEquals("下列属于流动资产的是？", title(collected, 0))
    }
}
