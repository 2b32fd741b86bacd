/*
 * Answer-card screen for a practice session, shown as a five-column grid of questions. The
 * questions and their context arrive through an EventBus event: class, course, section, title,
 * intent type and section list. The button collects chosen answers and submits them through
 * QuestionPresenter. It asks for confirmation first if any question is unanswered. Success and
 * error both lead to openMarkPapers. For intentType 1 that clears the section's saved progress,
 * then starts PracticeMarkPapersActivity with everything the event supplied. onDestroy disposes
 * the subscription and unregisters from the bus.
 */
package com.quateno.lubo.ui.activity.practice.fragment

import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import com.afollestad.materialdialogs.MaterialDialog
import com.cydario.Logger
import com.quateno.lubo.R
import com.quateno.lubo.bean.Question
import com.quateno.lubo.bean.QuestionSection
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.dialog.PermissionDialog
import com.quateno.lubo.ui.activity.practice.PracticeMarkPapersActivity
import com.quateno.lubo.ui.activity.practice.adapter.AnswerCardAdapter
import com.quateno.lubo.ui.activity.practice.contract.QuestionContract
import com.quateno.lubo.ui.activity.practice.bean.PracticeAnswer
import com.quateno.lubo.ui.activity.practice.bean.PracticeInfo
import com.quateno.lubo.ui.activity.practice.presenter.QuestionPresenter
import com.quateno.lubo.ui.mvp.AbsFragment
import com.quateno.lubo.util.EventBus
import io.reactivex.Observable

class PracticeAnswerCardFragment : AbsFragment(), QuestionContract.View {

    /** 章节 */
    private var sectionId: Long = 0
    /** 班级 */
    private var classId: Long = 0
    /** 课程id */
    private var courseId: Long = 0
    /** 答题类型 */
    private var intentType: Int = 0
    /** adapter */
    private var adapter: me.drakeet.multitype.MultiTypeAdapter? = null
    /** 题目集合 */
    private var questionList: java.util.ArrayList<Question>? = null
    /** 章节List */
    private var sectionList: java.util.ArrayList<QuestionSection>? = null
    /** eventBus */
    private var infoObservable: Observable<PracticeInfo>? = null
    /** 订阅 */
    private var subscription: io.reactivex.disposables.Disposable? = null
    /** 标题 */
    private var title: String? = ""
    /** 答题卡题目 */
    private var questions:ArrayList<Question>? = ArrayList()

    /**
     * 得到layout id
     *
     * @return layout id
     */
    override fun getLayoutId(): Int = R.layout.dialog_answer_card

    /**
     * 创建presenter
     *
     * @return presenter
     */
    override fun getPresenter(): QuestionPresenter = QuestionPresenter(this)

    /**
     * init data
     */
    override fun initData() {
        infoObservable = EventBus.getInstance().register(EventBus.EventType.ON_QUESTION_ANSWER_LAST_PAGE)
        subscription = infoObservable?.subscribe { info: PracticeInfo ->
            run {
                adapter?.items = info.questionBeans
                // The cast keeps the same list object the adapter displays, so the submit button
                // reads exactly the questions in the grid.
                questions = info.questionBeans as java.util.ArrayList<Question>?
                classId = info.classId
                courseId = info.courseId
                sectionId = info.sectionId
                title = info.title
                intentType = info.intentType
                // The safe cast gives null when the list is not an ArrayList, and that null is
                // what openMarkPapers puts in the intent.
                sectionList = info.sectionList as? java.util.ArrayList<QuestionSection>
                adapter?.notifyDataSetChanged()
            }
        }
        adapter = me.drakeet.multitype.MultiTypeAdapter()
        val cardBinder = AnswerCardAdapter()
        cardBinder.setOnCardClickListener(EmptyCardClickListener())
        adapter?.register(Question::class.java, cardBinder)
        // Before any event arrives, questions is the empty list it was declared with, so the grid
        // starts empty.
        adapter?.items = questions!!
        view!!.findViewById<RecyclerView>(R.id.rv_answer_card)
                .layoutManager = GridLayoutManager(activity, 5, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.rv_answer_card).adapter = adapter
        adapter?.notifyDataSetChanged()
    }

    /**
     * init view
     */
    override fun initView() {
        view!!.findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
        view!!.findViewById<Button>(R.id.btn_click).setOnClickListener(View.OnClickListener {
            // With no questions the button does nothing.
            if (questions!!.isNotEmpty()) {
                run {
                    // questionList is rebuilt on every press, so repeated taps do not pile up
                    // duplicates for the marking screen.
                    questionList = ArrayList()
                    val answerLists = ArrayList<PracticeAnswer>()
                    var hasUnanswered = false
                    questions!!.forEach { question ->
                        run {
                            val oid = question.id
                            // Questions with a null id are left out of both the submitted answers
                            // and the list sent to marking.
                            if (oid != null) {
                                questionList?.add(question)
                                // A null or empty chooseAnswer counts as unanswered. Such
                                // questions still go to marking through questionList but are not
                                // submitted.
                                if (question.chooseAnswer != null && question.chooseAnswer!!.isNotEmpty()) {
                                    val answer = PracticeAnswer()
                                    answer.id = oid
                                    answer.answer = question.chooseAnswer
                                    answerLists.add(answer)
                                } else {
                                    hasUnanswered = true
                                }
                            }
                        }
                    }
                    if (hasUnanswered) {
                        run {
                            // Submission happens only if the user confirms. Otherwise nothing is
                            // sent and the screen stays open.
                            PermissionDialog(activity).show(R.string.dialog_submit_handed, object : PermissionDialog.ConfirmCallback {
                                override fun onClick(dialog: MaterialDialog, which: com.afollestad.materialdialogs.DialogAction) {
                                    // Even after confirming, only the answered questions in
                                    // answerLists are submitted.
                                    dialog.dismiss()
                                    (mPresenter as QuestionPresenter?)?.submitAnswers(answerLists)
                                }
                            })
                        }
                    } else {
                        (mPresenter as QuestionPresenter?)?.submitAnswers(answerLists)
                    }
                }
            }
        })
    }

    /**
     * show submit success
     */
    override fun showSubmitSuccess() {
        openMarkPapers()
    }

    /**
     * show submit error
     */
    override fun showSubmitError(message: String) {
        // A failed submission is only logged, and marking opens as if it succeeded.
        Logger.errorWithTag("nan", "onGetAnswerSuccess:[$message]")
        openMarkPapers()
    }

    /**
     * 打开批改试卷
     */
    private fun openMarkPapers() {
        // Resetting record_count and record_index to 0 means SectionAdapter no longer sends resume
        // extras for this section.
        if (intentType == 1) {
            val section = DatabaseManager.loadQuestionSection(sectionId)
            section?.record_count = 0
            section?.record_index = 0
            DatabaseManager.updateQuestionSection(section)
        }
        val intent = Intent(activity, PracticeMarkPapersActivity::class.java)
        intent.putParcelableArrayListExtra("questionList", questionList)
        intent.putExtra("intentType", intentType)
        intent.putExtra("sectionId", sectionId)
        intent.putExtra("sectionList", sectionList)
        intent.putExtra("classId", classId)
        intent.putExtra("courseId", courseId)
        intent.putExtra("title", title)
        // The call goes through the hosting activity, so the result for request code 1000 is
        // delivered to that activity, not to this fragment.
        activity.startActivityForResult(intent, 1000)
    }

    /**
     * Questions come from the bus event rather than the presenter, so this callback is left empty.
     */
    override fun showQuestions(questionBeanList: List<Question>) {
    }

    override fun showError(message: String) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // The subscription is disposed, then the observable is unregistered, so no later event
        // reaches this destroyed fragment.
        subscription?.dispose()
        if (infoObservable != null) {
            EventBus.getInstance().unregister(EventBus.EventType.ON_QUESTION_ANSWER_LAST_PAGE, infoObservable)
        }
    }

    /**
     * Tapping a card on this screen does nothing.
     */
    internal class EmptyCardClickListener : AnswerCardAdapter.OnCardClickListener {
        override fun onJumpToQuestion() {

        }
    }
}
