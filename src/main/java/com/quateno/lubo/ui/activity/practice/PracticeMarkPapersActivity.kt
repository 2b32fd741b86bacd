/*
 * Shows the answer card at the end of a practice section: a score line, an accuracy percentage and
 * a five-column grid with one cell per question. initViews reads every extra from the launching
 * intent first, because updateAccuracy and initRecyclerView both dereference questionList with !!
 * and so need the "questionList" extra to be present. Tapping a cell or the analysis button
 * returns RESULT_OK to the caller and closes the screen. The again and next buttons start
 * PracticeActivity instead. When intentType is 1, the stored progress for the section is cleared
 * first.
 */
package com.quateno.lubo.ui.activity.practice

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.cydario.Logger
import com.quateno.dao.AnswerDao
import com.quateno.dao.QuestionDao
import com.quateno.lubo.R
import com.quateno.lubo.bean.Question
import com.quateno.lubo.bean.QuestionSection
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.manager.ActivityStack
import com.quateno.lubo.ui.activity.practice.adapter.ExerciseCardAdapter
import com.quateno.lubo.ui.mvp.BaseActivity
import java.math.BigDecimal
import kotlinx.android.synthetic.main.activity_practice_mark_papers.*
import me.drakeet.multitype.MultiTypeAdapter

/**
 * 批阅试卷（答题卡）
 */
class PracticeMarkPapersActivity : BaseActivity() {
    /**
     * Questions passed in by the caller. exerciseState == 1 counts as a correct answer.
     */
    private var questionList: ArrayList<Question>? = null
    private var adapter: MultiTypeAdapter? = null
    private var title: String? = ""
    private var sectionId: Long = 0
    private var classId: Long = 0
    private var courseId: Long = 0
    private var sectionList: ArrayList<QuestionSection>? = null
    /**
     * 1 makes the exit and again paths wipe the section's stored progress; 2 or 3 hide the
     * next-section button.
     */
    private var intentType:Int? = 0

    override fun initToolbar() {
        super.initToolbar()
        getStatusBar()?.titleBar(toolbar)?.init()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_practice_mark_papers
    }

    override fun initViews() {
        tv_title.text = ""
        iv_back.visibility = View.VISIBLE

        iv_back.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                resetAndExit()
            }
        })
        // These must be read before updateAccuracy and initRecyclerView run below, since both use
        // questionList.
        questionList = intent?.getParcelableArrayListExtra("questionList")
        title = intent?.getStringExtra("title")
        intentType = intent?.getIntExtra("intentType",0)
        sectionId = intent.getLongExtra("sectionId",0)
        sectionList = intent?.getParcelableArrayListExtra("sectionList")
        classId = intent.getLongExtra("classId",0)
        courseId = intent.getLongExtra("courseId",0)
        Logger.errorWithTag("",":[${sectionList?.size}]")
        updateAccuracy()
        initListeners()
        initRecyclerView()
    }

    // 重置并退出
    private fun resetAndExit() {
        // Only three kinds of row are written back: the section, and any question or answer that
        // actually holds progress. Questions with exerciseState > 0 lose their chosen answers, and
        // answers with type > 0 go back to 0.
        if (intentType != null && intentType == 1) {
            val questionSection = DatabaseManager.loadQuestionSection(sectionId)
            questionSection?.record_count = 0
            questionSection?.record_index = 0
            DatabaseManager.updateQuestionSection(questionSection)
            val sectionQuestions = DatabaseManager.questionListQuery().where(QuestionDao.Properties.SectionId.eq(sectionId)).list()
            val sectionAnswers = DatabaseManager.answerQuery().where(AnswerDao.Properties.SectionId.eq(sectionId)).list()
            for (t in sectionQuestions) {
                if (t.exerciseState > 0) {
                    t.chooseAnswer = ArrayList()
                    t.exerciseState = 0
                    DatabaseManager.updateQuestion(t)
                }
            }

            for (t in sectionAnswers) {
                if (t.type > 0) {
                    t.type = 0
                    DatabaseManager.updateAnswer(t)
                }
            }
        }
        // The practice screen is closed by its simple class name through ActivityStack. Then this
        // screen closes, so back does not land on the finished practice.
        ActivityStack.getInstance().finishByClassName(PracticeActivity::class.java.simpleName)
        finish()
    }

    /**
     * super is not called; back always goes through the reset-and-exit path.
     */
    override fun onBackPressed() {
        resetAndExit()
    }

    private fun updateAccuracy(){
        val questionList = this.questionList!!
        var correctCount = 0
        for (question in questionList){
            if (question.exerciseState == 1){
                correctCount++
            }
        }
        Logger.errorWithTag("","${correctCount}")
        val totalCount = questionList.size
        val formatStr = resources.getString(R.string.question_index_count)
        // The zero branch shows 0% without dividing. That also covers an empty list, where
        // totalCount is 0.
        if (correctCount == 0) {
            tv_accuracy.text = String.format(formatStr,0,totalCount)
            tv_mark_papers_accuracy.text="0%"
        }else{
            tv_accuracy.text = String.format(formatStr,correctCount,totalCount)
            tv_mark_papers_accuracy.text = calcAccuracy(correctCount,totalCount).toString() + "%"
        }
        // Hidden for types 2 and 3, so the next-section button only appears for the other types.
        if(intentType != null && (intentType == 2 || intentType == 3)){
            ll_mark_papers_next.visibility = View.GONE
        }
    }

    /**
     * The ratio is rounded half-up to two decimals before it is scaled. For 2 of 3 correct, 0.666…
     * becomes 0.67, then 67.00, then 67. The result is a whole percent.
     */
    private fun calcAccuracy(correctCount: Int, totalCount: Int): Int {
        return (BigDecimal(correctCount.toDouble()/totalCount).setScale(2,BigDecimal.ROUND_HALF_UP).multiply(BigDecimal(100))).toInt()
    }

    private fun initRecyclerView() {

        adapter = MultiTypeAdapter()

        val cardAdapter = ExerciseCardAdapter()
        cardAdapter.setOnExerciseCardClickListener(object : ExerciseCardAdapter.OnExerciseCardClickListener{
            // The tapped cell's index goes back as "currentItem" with RESULT_OK. That lets the
            // caller jump to that question.
            override fun onCardClick(index: Int) {
                val intent = Intent()
                intent.putExtra("currentItem", index)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        // Every item is a Question, so one card binder covers the whole list.
        adapter?.register(Question::class.java, cardAdapter);
        adapter?.items = questionList!!


        // Five cards per row, scrolling vertically.
        rv_mark_papers!!.layoutManager = GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false)
        rv_mark_papers!!.adapter = adapter
        adapter?.notifyDataSetChanged()

    }

    private fun initListeners(){
        ll_mark_papers_analysis.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // No extras are attached here, unlike a card tap, which sends "currentItem".
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        ll_mark_papers_again.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // This is the same progress wipe as resetAndExit, so the retried section starts
                // from an empty state.
                if (intentType != null && intentType == 1){
                    val questionSection = DatabaseManager.loadQuestionSection(sectionId)
                    questionSection?.record_count = 0
                    questionSection?.record_index = 0
                    DatabaseManager.updateQuestionSection(questionSection)
                    val sectionQuestions = DatabaseManager.questionListQuery().where(QuestionDao.Properties.SectionId.eq(sectionId)).list()
                    val sectionAnswers = DatabaseManager.answerQuery().where(AnswerDao.Properties.SectionId.eq(sectionId)).list()
                    for (t in sectionQuestions) {
                        if (t.exerciseState > 0) {
                            t.chooseAnswer = ArrayList()
                            t.exerciseState = 0
                            DatabaseManager.updateQuestion(t)
                        }
                    }

                    for (t in sectionAnswers) {
                        if (t.type > 0) {
                            t.type = 0
                            DatabaseManager.updateAnswer(t)
                        }
                    }
                }
                val intent = Intent(this@PracticeMarkPapersActivity, PracticeActivity::class.java)
                intent.putExtra("title", title)
                intent.putExtra("sectionId", sectionId)
                intent.putExtra("classId", classId)
                intent.putExtra("intentType", intentType)
                intent.putExtra("courseId", courseId)
                intent.putExtra("sectionList", sectionList)
                // The position is found by matching sectionId. For ids [5, 8, 9] and sectionId 8
                // it is 1. The 0 fallback applies only when sectionList is null.
                intent.putExtra("sectionPosition", sectionList?.indexOfFirst { it.id == sectionId } ?: 0)
                // If a PracticeActivity is already in the task, CLEAR_TOP finishes every activity
                // above it, this one included.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }
        })

        ll_mark_papers_next.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (sectionList != null) {
                    var nextSectionId = 0L
                    var hasNext = false
                    // The first section after the current one in list order wins, if its id is
                    // larger and it has questions. For ids [3, 7, 10] with section 7 empty and
                    // current id 3, the result is 10. A section that is empty or has a smaller id
                    // is passed over.
                    for (section in sectionList!!){
                        if (section.id > sectionId && section.question_count > 0){
                            nextSectionId = section.id
                            hasNext = true
                            break
                        }
                    }
                    if (hasNext){
                        // Only the current section's record counters are reset here. Its question
                        // and answer rows stay as they are.
                        if (intentType != null && intentType == 1){
                            val questionSection = DatabaseManager.loadQuestionSection(sectionId)
                            questionSection?.record_count = 0
                            questionSection?.record_index = 0
                            DatabaseManager.updateQuestionSection(questionSection)
                        }
                        val intent = Intent(this@PracticeMarkPapersActivity, PracticeActivity::class.java)
                        intent.putExtra("title", title)
                        intent.putExtra("sectionId", nextSectionId)
                        intent.putExtra("classId", classId)
                        intent.putExtra("intentType", intentType)
                        intent.putExtra("courseId", courseId)
                        intent.putExtra("sectionList", sectionList)
                        // nextSectionId came from this same list, so the lookup finds a real
                        // index.
                        intent.putExtra("sectionPosition", sectionList!!.indexOfFirst { it.id == nextSectionId })
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                    }else{
                        // The message appears when no later section has questions, or when no
                        // section list was passed in.
                        showMessage("下一节暂无内容")
                    }
                }else{
                    showMessage("下一节暂无内容")
                }
            }
        })
    }


}
