/*
 * Runs a question practice screen. Questions come from the local database when chapter practice
 * (intentType 1) has saved progress, and from QuestionPresenter otherwise, which replies through
 * showQuestions or showError. bindQuestions puts them into a fresh QuestionPagerAdapter and
 * appends a blank Question as a final hand-in page, and onPageSelected saves the current index to
 * the section record as the user pages. After a submit result, or back in review mode,
 * PracticeMarkPapersActivity opens; its OK result switches mode to 4 and rebinds the same list for
 * review. EventBus subscriptions and a Handler-driven per-second timer run alongside.
 */
package com.quateno.lubo.ui.activity.practice

import android.app.Activity
import android.app.FragmentManager
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.gyf.barlibrary.ImmersionBar
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.OnClickListener
import com.orhanobut.dialogplus.ViewHolder
import com.cydario.Logger
import com.quateno.dao.AnswerDao
import com.quateno.dao.QuestionDao
import com.quateno.lubo.R
import com.quateno.lubo.bean.Question
import com.quateno.lubo.bean.QuestionSection
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.dialog.PermissionDialog
import com.quateno.lubo.manager.ActivityStack
import com.quateno.lubo.ui.activity.practice.adapter.AnswerCardAdapter
import com.quateno.lubo.ui.activity.practice.bean.PracticeAnswer
import com.quateno.lubo.ui.activity.practice.bean.PracticeInfo
import com.quateno.lubo.ui.activity.practice.contract.QuestionContract
import com.quateno.lubo.ui.activity.practice.adapter2.QuestionPagerAdapter
import com.quateno.lubo.ui.activity.practice.presenter.QuestionPresenter
import com.quateno.lubo.ui.mvp.AbsActivity
import com.quateno.lubo.ui.mvp.BasePresenter
import com.quateno.lubo.util.EventBus
import com.quateno.lubo.widget.CustomViewPager
import com.quateno.lubo.widget.multistate.MultiStateLinearLayout
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference

/**
 * 题目练习页面
 * 章节练习且有做题进度时加载本地数据库的题目，否则通过Presenter加载题目
 */
class PracticeActivity : AbsActivity(), ViewPager.OnPageChangeListener,
        QuestionContract.View {
    
    companion object
    
    /**
     * Position of this section in sectionList, sent as the payload of every
     * ON_CHAPTERS_REFRESH_LIST post. The next-section intent passes the new section's index in
     * this slot.
     */
    private var sectionPosition = 0
    /**
     * Counts how often bindQuestions has dropped the trailing hand-in page in mode 4. Because it
     * stays at 0 or 1, a second review bind does not remove a real question, for example after a
     * second OK return from the mark papers page. Retry and next-section reset it to 0.
     */
    private var extraRemoved = 0
    /**
     * The same handler drives PracticeTimer through postDelayed and removeCallbacks. Its subclass holds
     * the activity only through a WeakReference.
     */
    private val handler: Handler = ActivityHandler(this)
    /* 章节id*/
    private var sectionId: Long = 0
    /*班级或班级版本*/
    private var classId: Long = 0
    /*课程id*/
    private var courseId: Long = 0
    /*章节进度*/
    private var recordIndex = 0
    /**
     * Answered count read from the intent. A value above 0 makes chapter practice load the stored
     * questions from the database instead of asking the presenter.
     */
    private var recordCount = 0
    
    /**
     * Sections passed in by the caller. The next-section handler searches it, and it is forwarded
     * to PracticeInfo, the mark papers page and the next PracticeActivity.
     */
    private var sectionList: ArrayList<QuestionSection>? = null
    /**
     * Last list handed to bindQuestions. bindQuestions appends or removes the hand-in page in
     * place on that same object, so this list changes with it.
     */
    private var questions: List<Question>? = null
    /**
     * Questions with a non-null id, collected when the answer card submits. openMarkPapers
     * rebuilds it from the pager when it is null or empty.
     */
    private var questionList: ArrayList<Question>? = null
    
    /**
     * 1 selects chapter practice keyed by sectionId, with progress kept in the section record. Any
     * other value loads by courseId through the presenter.
     */
    private var intentType = 0
    /*答题模式，阅卷模式*/
    private var mode = 0
    
    private lateinit var fragmentManager: FragmentManager
    /**
     * Replaced by a new instance on every bindQuestions call, so it always carries the mode that
     * was in force at that bind.
     */
    private var pagerAdapter: QuestionPagerAdapter? = null
    
    private var keyCollectionObservable: Observable<Boolean>? = null
    private var keyCollectionDisposable: Disposable? = null
    private var jumpToPageObservable: Observable<Int>? = null
    private var jumpToPageDisposable: Disposable? = null
    private var againObservable: Observable<Int>? = null
    private var againDisposable: Disposable? = null
    private var nextSectionObservable: Observable<Int>? = null
    private var nextSectionDisposable: Disposable? = null
    /**
     * Set while a tick is scheduled on handler and cleared by stopTimer, so startTimer can tell
     * whether one is already running.
     */
    private var timer: PracticeTimer? = null
    
    override fun getLayoutId(): Int = R.layout.activity_practice
    
    override fun getPresenter(): BasePresenter<*> {
        return createPresenter()
    }
    
    /**
     * Screen title from the intent. It is shown in the toolbar and passed on to PracticeInfo, the
     * mark papers page and the next section's screen.
     */
    private var title: String? = ""
    override fun setupToolbar() {
        super.setupToolbar()
        (getStatusBar())?.titleBar(findViewById<Toolbar>(R.id.toolbar))?.init()
    }
    
    override fun init() {
        ActivityStack.getInstance().push(this)
        setupViews()
        // Runs the first load and, on this first call only, creates the EventBus subscriptions.
        loadQuestions()
    }
    
    private fun setupViews() {
        title = intent?.getStringExtra("title")
        findViewById<TextView>(R.id.tv_title).text = title
        // The listener reads mode, pagerAdapter, intentType and sectionId at click time, so it can
        // be attached before the extras below are read.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Outside review mode, leaving asks for confirmation, and the prompt depends on
                // how many real questions have an answer.
                if (mode != 4) {
                    val questions = pagerAdapter?.getQuestions()
                    if (questions != null && !questions.isEmpty()) {
                        var recordCount = 0
                        // Counts non-empty answers and skips the last item, the blank hand-in page
                        // that bindQuestions appends. With 10 questions plus that page (size 11)
                        // and 7 answered, recordCount is 7.
                        questions.forEachIndexed { index, question ->
                            val chooseAnswer = question.chooseAnswer
                            if (index != questions.size - 1) {
                                if (chooseAnswer != null) {
                                    if (!chooseAnswer.isEmpty()) {
                                        recordCount++
                                    }
                                }
                            }
                        }
                        
                        // For chapter practice the answered count is written to the section record
                        // before the dialog appears, so it is stored even if the user then
                        // cancels.
                        if (intentType == 1) {
                            val questionSection = DatabaseManager.loadQuestionSection(sectionId)
                            questionSection?.record_count = recordCount
                            DatabaseManager.updateQuestionSection(questionSection)
                            /*刷新章节完成度*/
                            EventBus.getInstance().post(EventBus.EventType.ON_CHAPTERS_REFRESH_LIST, sectionPosition)
                        }
                        // recordCount below size - 1 means some real question is unanswered. With
                        // size 11, 7 < 10 picks dialog_exit_handed, while 10 answered picks
                        // dialog_exit_jiaojuan. Both dialogs finish the screen only on confirm.
                        if (recordCount < questions.size - 1) {
                            PermissionDialog(this@PracticeActivity).showConfirm(R.string.dialog_exit_handed, object : PermissionDialog.ConfirmCallback {
                                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                    dialog.dismiss()
                                    finish()
                                }
                            })
                        } else {
                            PermissionDialog(this@PracticeActivity).showConfirm(R.string.dialog_exit_jiaojuan, object : PermissionDialog.ConfirmCallback {
                                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                    dialog.dismiss()
                                    finish()
                                }
                            })
                        }
                    } else {
                        // No questions are bound yet, for example while still loading, so the
                        // screen closes without a prompt.
                        finish()
                    }
                } else {
                    // In review mode, back returns to the mark papers page instead of closing this
                    // screen.
                    if (mode == 4) {
                        openMarkPapers()
                    } else {
                        finish()
                    }
                }
            }
        })
        // Missing numeric extras default to 0, and title and sectionList may be null.
        sectionId = intent.getLongExtra("sectionId", 0)
        sectionList = intent?.getParcelableArrayListExtra("sectionList")
        classId = intent.getLongExtra("classId", 0)
        intentType = intent.getIntExtra("intentType", 0)
        courseId = intent.getLongExtra("courseId", 0)
        sectionPosition = intent.getIntExtra("sectionPosition", 0)
        recordIndex = intent.getIntExtra("record_index", 0)
        recordCount = intent.getIntExtra("record_count", 0)
    }
    
    /**
     * Repeats the back button's logic for the hardware back key. It returns true whenever a dialog
     * or the mark papers page takes over, so the default back handling does not also finish the
     * screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Logger.errorWithTag("nan", ":[" + keyCode + "-----" + event + "]")
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mode != 4) {
                val questions = pagerAdapter?.getQuestions()
                if (questions != null && !questions.isEmpty()) {
                    var recordCount = 0
                    questions.forEachIndexed { index, question ->
                        val chooseAnswer = question.chooseAnswer
                        if (index != questions.size - 1) {
                            if (chooseAnswer != null) {
                                if (!chooseAnswer.isEmpty()) {
                                    recordCount++
                                }
                            }
                        }
                    }
                    
                    if (intentType == 1) {
                        val questionSection = DatabaseManager.loadQuestionSection(sectionId)
                        questionSection?.record_count = recordCount
                        DatabaseManager.updateQuestionSection(questionSection)
                        /*刷新章节完成度*/
                        EventBus.getInstance().post(EventBus.EventType.ON_CHAPTERS_REFRESH_LIST, sectionPosition)
                    }
                    if (recordCount < questions.size - 1) {
                        PermissionDialog(this).showConfirm(R.string.dialog_exit_handed, object : PermissionDialog.ConfirmCallback {
                            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                dialog.dismiss()
                                finish()
                            }
                        })
                        // Consuming the key here means the activity finishes only when the dialog
                        // is confirmed.
                        return true
                    }
                    PermissionDialog(this).showConfirm(R.string.dialog_exit_jiaojuan, object : PermissionDialog.ConfirmCallback {
                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                            dialog.dismiss()
                            finish()
                        }
                    })
                    return true
                }
            }
            // Reached in review mode, or when no questions are bound. In the second case the key
            // falls through to super.
            if (mode == 4) {
                openMarkPapers()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
    
    private fun loadQuestions() {
        // The loading state stays until the database branch, showQuestions or showError replaces
        // it.
        findViewById<MultiStateLinearLayout>(R.id.msll_practice).showLoading("加载中...")
        Logger.errorWithTag("nan", ":[" + intentType + "--" + sectionId + "--" + classId + "]")
        // Chapter practice with saved answers restores from the database. Otherwise the presenter
        // fetches by sectionId for intentType 1 and by courseId for other types.
        if (intentType == 1) {
            /*加载数据库的题目*/
            if (recordCount > 0) {
                val loadQuestions = DatabaseManager.questionQuery().where(QuestionDao.Properties.SectionId.eq(sectionId)).list()
                if (loadQuestions != null && loadQuestions.size > 0) {
                    if (!findViewById<MultiStateLinearLayout>(R.id.msll_practice).isContent) {
                        findViewById<MultiStateLinearLayout>(R.id.msll_practice).showContent()
                    }
                    questions = loadQuestions
                    bindQuestions(loadQuestions)
                    // bindQuestions has already appended the hand-in page to this same list, so
                    // the size compared here counts it. With 10 stored questions the size is 11: a
                    // recordIndex of 11 opens index 10, and any other value opens recordIndex
                    // itself.
                    if (questions != null && questions?.size == recordIndex) {
                        showPage(recordIndex - 1)
                    } else {
                        showPage( recordIndex)
                    }
                }
            } else {
                (getAttachedPresenter() as QuestionPresenter?)?.loadQuestions(intentType, sectionId, classId)
            }
            
            
        } else {
            (getAttachedPresenter() as QuestionPresenter?)?.loadQuestions(intentType, courseId, classId)
        }
        
        // All four subscriptions are disposed and unregistered in onDestroy. They are made on the
        // first call only; a retry from the error view keeps them.
        if (keyCollectionObservable != null) return
        keyCollectionObservable = EventBus.getInstance().register(EventBus.EventType.ON_KEY_COLLECTION_QUESTION)
        keyCollectionDisposable = keyCollectionObservable?.subscribe(object : Consumer<Any> {
            override fun accept(t: Any) {
                // The answer card is rebuilt from the pager's current questions each time this
                // event arrives.
                showAnswerCard()
            }
        })
        jumpToPageObservable = EventBus.getInstance().register(EventBus.EventType.ON_QUESTION_JUMP_TO_PAGE)
        jumpToPageDisposable = jumpToPageObservable!!.subscribe(object : Consumer<Any> {
            override fun accept(t: Any) {
                // The payload is cast to Int and used as the pager index, so anything posting this
                // event must send an Int.
                showPage(t as Int)
            }
        })
        
        againObservable = EventBus.getInstance().register(EventBus.EventType.ON_QUESTION_AGAIN_PRACTICE)
        againDisposable = againObservable!!.subscribe(object : Consumer<Any> {
            override fun accept(t: Any) {
                findViewById<MultiStateLinearLayout>(R.id.msll_practice).showLoading("加载中...")
                if (intentType == 1) {
                    /*再来一次，把数据库的该章节进度清空*/
                    val questionSection = DatabaseManager.loadQuestionSection(sectionId)
                    // Progress in the section record goes back to zero before the reload, and the
                    // chapter list is told to refresh.
                    questionSection?.record_count = 0
                    questionSection?.record_index = 0
                    DatabaseManager.updateQuestionSection(questionSection)
                    /*刷新章节完成度*/
                    EventBus.getInstance().post(EventBus.EventType.ON_CHAPTERS_REFRESH_LIST, sectionPosition)
                    
                    // Questions with a positive exerciseState lose their chosen answers and state,
                    // and answers with a positive type are set back to 0. Only rows that change
                    // are written.
                    val questions = DatabaseManager.questionListQuery().where(QuestionDao.Properties.SectionId.eq(sectionId)).list()
                    val answers = DatabaseManager.answerQuery().where(AnswerDao.Properties.SectionId.eq(sectionId)).list()
                    for (question in questions) {
                        if (question.exerciseState > 0) {
                            question.chooseAnswer = ArrayList<String>()
                            question.exerciseState = 0
                            DatabaseManager.updateQuestion(question)
                        }
                    }
                    for (answer in answers) {
                        if (answer.type > 0) {
                            answer.type = 0
                            DatabaseManager.updateAnswer(answer)
                        }
                    }
                    /*页面和题目状态都初始化后，重新加载题目进行展示*/
                    (getAttachedPresenter() as QuestionPresenter?)?.loadQuestions(intentType, sectionId, classId)
                } else {
                    (getAttachedPresenter() as QuestionPresenter?)?.loadQuestions(intentType, courseId, classId)
                }
                
                /*状态还原*/
                extraRemoved = 0
                // With mode 0 and extraRemoved 0, the next bindQuestions appends a fresh hand-in
                // page and uses answering mode again.
                mode = 0
                /*通知现在是重新加载题目*/
                EventBus.getInstance().post(EventBus.EventType.ON_QUESTION_JUMP_TO_START, intentType)
            }
        })
        nextSectionObservable = EventBus.getInstance().register(EventBus.EventType.ON_QUESTION_NEXT_SECTION)
        nextSectionDisposable = nextSectionObservable!!.subscribe(object : Consumer<Any> {
            override fun accept(t: Any) {
                /*状态还原*/
                extraRemoved = 0
                mode = 0
                var nextId: Long = 0
                // isNext records whether the search found a section, and nextId holds that
                // section's id.
                var isNext = false
                sectionList?.let {
                    for (nextSection in it) {
                        // Picks the first section in list order that has a greater id than the
                        // current one and a question_count above 0. With ids 3, 5, 8 and current
                        // 5, section 8 is chosen if it has questions; if 8 is empty and no later
                        // id follows, the message below is shown.
                        if (nextSection.id!! > sectionId && nextSection.question_count > 0) {
                            nextId = nextSection.id!!
                            isNext = true
                            break
                        }
                    }
                    if (isNext) {
                        if (intentType == 1) {
                            /*把数据库的该章节进度清空*/
                            val questionSection = DatabaseManager.loadQuestionSection(sectionId)
                            questionSection?.record_count = 0
                            questionSection?.record_index = 0
                            DatabaseManager.updateQuestionSection(questionSection)
                            /*刷新章节完成度*/
                            EventBus.getInstance().post(EventBus.EventType.ON_CHAPTERS_REFRESH_LIST, sectionPosition)
                        }
                        
                        
                        // record_count and record_index are not put into this intent, so the new
                        // page reads 0 and loads through the presenter from page 0. The list and the
                        // next section's place in it go along, so that page can move on again.
                        val intent = Intent(this@PracticeActivity, PracticeActivity::class.java)
                        intent.putExtra("title", title)
                        intent.putExtra("sectionId", nextId)//id
                        intent.putExtra("classId", classId)
                        intent.putExtra("intentType", intentType)
                        intent.putExtra("courseId", courseId)
                        intent.putExtra("sectionList", it)
                        intent.putExtra("sectionPosition", it.indexOfFirst { section -> section.id == nextId })
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                        // let is inline, so this return leaves accept itself and skips the message
                        // below.
                        return
                    } else {
                        // The same message appears when sectionList is null, through the elvis
                        // branch.
                        showMessage("下一节暂无内容")
                    }
                } ?: showMessage("下一节暂无内容")
            }
        })
    }
    
    private fun showPage(index: Int) {
        // Setting currentItem to a different index triggers onPageSelected, which saves chapter
        // progress or posts the last-page event.
        findViewById<CustomViewPager>(R.id.vp_practice).currentItem = index
    }
    
    private fun bindQuestions(questions: List<Question>) {
        fragmentManager = getFragmentManager()
        // The new adapter reads the current mode, so a switch to review mode takes effect only
        // through this rebind.
        pagerAdapter = QuestionPagerAdapter(fragmentManager, intentType, mode)
        
        findViewById<CustomViewPager>(R.id.vp_practice).adapter = pagerAdapter
        // Keeps three pages on each side of the current one alive.
        findViewById<CustomViewPager>(R.id.vp_practice).offscreenPageLimit = 3
        if (!questions.isEmpty()) {
            // The list is cast and modified in place, so the caller's list gains or loses the
            // hand-in page as well.
            val questionList = questions as ArrayList<Question>
            if (mode == 4) {
                /*阅卷模式下只移除一次末尾的交卷页*/
                if (extraRemoved == 0) {
                    extraRemoved++
                    questionList.removeAt(questions.lastIndex)
                }
                pagerAdapter?.addQuestions(questionList)
            } else {
                /*末尾追加一个空题目作为交卷页*/
                questionList.add(questions.size, Question())
                pagerAdapter?.addQuestions(questionList)
            }
            
            
            pagerAdapter?.notifyDataSetChanged()
        } else {
            findViewById<MultiStateLinearLayout>(R.id.msll_practice).showEmpty()
        }
        // Removing before adding keeps a single listener registration across repeated binds.
        findViewById<CustomViewPager>(R.id.vp_practice).removeOnPageChangeListener(this)
        findViewById<CustomViewPager>(R.id.vp_practice).addOnPageChangeListener(this)
        // Only chapter practice outside review mode is timed. startTimer does nothing while a
        // timer is already scheduled.
        if (intentType == 1 && mode != 4) {
            startTimer()
        }
        
    }
    
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    
    }
    
    override fun onPageSelected(position: Int) {
        Logger.errorWithTag("nan", "onPageSelected:[" + position + "]")
        // While answering, the last pager index is the hand-in page: 10 questions give 11 pages,
        // so that is index 10. Selecting it posts a PracticeInfo snapshot with the questions, ids,
        // title and sections.
        val questionCount = pagerAdapter?.getQuestions()?.size
        if (position == questionCount!! - 1) {
            val practiceInfo = PracticeInfo()
            practiceInfo.questionBeans = pagerAdapter?.getQuestions()
            practiceInfo.classId = classId
            practiceInfo.courseId = courseId
            practiceInfo.sectionId = sectionId
            practiceInfo.title = title
            practiceInfo.intentType = intentType
            practiceInfo.sectionList = sectionList
            
            EventBus.getInstance().post(EventBus.EventType.ON_QUESTION_ANSWER_LAST_PAGE, practiceInfo)
        } else {
            /*判断是否是章节练习，如果是章节练习则及时更新数据库的进度*/
            if (intentType == 1 && mode != 4) {
                // On any other page, chapter practice saves the index as record_index, so
                // selecting page 4 stores 4.
                val questionSection = DatabaseManager.loadQuestionSection(sectionId)
                questionSection?.record_index = position
                DatabaseManager.updateQuestionSection(questionSection)
            }
        }
    }
    
    override fun onPageScrollStateChanged(state: Int) {
    
    }
    
    override fun onPause() {
        super.onPause()
        // Stopping drops the PracticeTimer instance and its count. Only bindQuestions starts a new one,
        // and that one counts from zero.
        stopTimer()
    }
    /*练习计时*/
    
    private fun startTimer() {
        // The first tick runs with no delay, and each tick posts the next one a second later on
        // the same handler, so all ticks run on that handler's looper.
        if (timer == null) {
            timer = PracticeTimer()
            handler.postDelayed(timer, 0)
        }
    }
    
    private fun stopTimer() {
        if (timer != null) {
            // Each run posts the next tick, so removing the pending one ends the chain.
            handler.removeCallbacks(timer)
            timer = null
        }
    }
    
    protected fun createPresenter(): QuestionPresenter {
        return QuestionPresenter(this)
    }
    
    /**
     * Presenter success callback. It shows the content, tags ids, saves first-time chapter
     * questions and binds the list starting from page 0.
     */
    override fun showQuestions(questionBeanList: List<Question>) {
        if (!findViewById<MultiStateLinearLayout>(R.id.msll_practice).isContent) {
            findViewById<MultiStateLinearLayout>(R.id.msll_practice).showContent()
        }
        questions = questionBeanList
        /*判断本地该章节是否有题目，如果没有，将题目保存到本地*/
        if (intentType == 1) {
            /*首先查询本地有没有题目，如果没有，则保存*/
            val questions = DatabaseManager.questionListQuery().where(QuestionDao.Properties.SectionId.eq(sectionId)).list()
            // Saves only when the section has nothing stored yet. Each question's choices are
            // tagged with its id and sectionId and saved before the questions themselves.
            if (questions == null || questions.size <= 0) {
                questionBeanList.forEach {
                    it.sectionId = sectionId
                    val answerList = it.choice
                    answerList.forEachIndexed { index, answer ->
                        answer.qid = it.id
                        answer.sectionId = sectionId
                    }
                    
                    DatabaseManager.saveAnswers(answerList)
                }
                DatabaseManager.saveQuestions(questionBeanList)
            }
        }
        /*给题目和选项设置章节id*/
        for (question in questionBeanList) {
            // This tagging runs on every list, including one that was not saved, so the in-memory
            // questions and choices carry the section and question ids.
            question.sectionId = sectionId
            for (answer in question.choice) {
                answer.qid = question.id
                answer.sectionId = sectionId
            }
        }
        
        bindQuestions(questionBeanList)
        showPage( 0)
    }
    
    /**
     * Ignored while content is showing. Otherwise the error view's retry runs loadQuestions again,
     * whose null check keeps the existing subscriptions.
     */
    override fun showError(msg: String) {
        /*如果当前不是内容页面，显示错误页面并绑定重新加载事件*/
        if (!findViewById<MultiStateLinearLayout>(R.id.msll_practice).isContent) {
            findViewById<MultiStateLinearLayout>(R.id.msll_practice).showError(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    loadQuestions()
                }
            })
        }
    }
    
    private fun showAnswerCard() {
        // This status bar setup is applied again to the card's own toolbar further down.
        val cardStatusBar = ImmersionBar.with(this)
        cardStatusBar?.init()
        val dialogCard = ViewHolder(R.layout.dialog_answer_card)
        val answerCard = DialogPlus.newDialog(this).setContentHolder(dialogCard)
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)//在底部显示
                .setOnClickListener(object : OnClickListener {
                    override fun onClick(cardDialog: DialogPlus, contentView: View) {
                        // Inside the card, an ImageView click closes the card and a Button click
                        // submits.
                        if (contentView is ImageView) {
                            cardDialog.dismiss()
                        }
                        /*点击交卷*/
                        if (contentView is Button) {
                            // Only items with a non-null id go into questionList. An answer entry
                            // is made only for questions with a non-empty choice, so unanswered
                            // questions are absent from answers rather than sent empty.
                            val questions = pagerAdapter?.getQuestions() as ArrayList<Question>
                            if (!questions.isEmpty()) {
                                questionList = ArrayList<Question>()
                                var hasUnanswered = false
                                val answers = ArrayList<PracticeAnswer>()
                                
                                for (question in questions) {
                                    /*获取用户回答情况*/
                                    if (question.id != null) {
                                        questionList?.add(question)
                                        val chooseAnswer = question.chooseAnswer
                                        if (chooseAnswer != null && !chooseAnswer.isEmpty()) {
                                            val practiceAnswer = PracticeAnswer()
                                            practiceAnswer.id = question.id
                                            practiceAnswer.answer = chooseAnswer
                                            answers.add(practiceAnswer)
                                        } else {
                                            hasUnanswered = true
                                        }
                                    }
                                }
                                // If any kept question is unanswered, the user must confirm before
                                // submitting. Otherwise the card closes and the answers are sent
                                // at once.
                                if (hasUnanswered) {
                                    PermissionDialog(this@PracticeActivity).showConfirm(R.string.dialog_submit_handed, object : PermissionDialog.ConfirmCallback {
                                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                            dialog.dismiss()
                                            cardDialog.dismiss()
                                            /*提交*/
                                            (getAttachedPresenter() as QuestionPresenter?)?.submitAnswers(answers)
                                        }
                                    })
                                } else {
                                    cardDialog.dismiss()
                                    /*提交*/
                                    (getAttachedPresenter() as QuestionPresenter?)?.submitAnswers(answers)
                                }
                            }
                        }
                    }
                })
                .create()
        /*加载答题卡列表*/
        val dataList = pagerAdapter!!.getQuestions() as ArrayList<Question>
        // Every pager item is registered as a Question cell, and the grid below shows five per
        // row.
        val cardListAdapter = me.drakeet.multitype.MultiTypeAdapter()
        val adapter = AnswerCardAdapter()
        // Lets the card close itself when a cell triggers a jump to a question.
        adapter.setOnCardClickListener(AnswerCardListener(answerCard))
        cardListAdapter.register(Question::class.java, adapter)
        cardListAdapter.items = dataList
        val recyclerView = answerCard.holderView.findViewById<RecyclerView>(R.id.rv_answer_card)
        val toolbar = answerCard.holderView.findViewById<Toolbar>(R.id.toolbar_card)
        // Gives the card's toolbar the status bar handling of the ImmersionBar created above.
        cardStatusBar?.titleBar(toolbar)?.init()
        recyclerView.layoutManager = GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false)
        recyclerView.adapter = cardListAdapter
        cardListAdapter.notifyDataSetChanged()
        answerCard.show()
        
    }
    
    override fun showSubmitSuccess() {
        openMarkPapers()
    }
    
    /**
     * The error is only logged. Like a success, it leads to the mark papers page.
     */
    override fun showSubmitError(errorMsg: String) {
        Logger.errorWithTag("nan", "onGetAnswerFail:[" + errorMsg + "]")
        openMarkPapers()
    }
    
    /*打开阅卷页面*/
    private fun openMarkPapers() {
/*处理答题记录*/
        if (intentType == 1) {
            // Chapter progress is cleared before marking, so the section record shows no progress
            // for this finished attempt.
            val questionSection = DatabaseManager.loadQuestionSection(sectionId)
            questionSection?.record_count = 0
            questionSection?.record_index = 0
            DatabaseManager.updateQuestionSection(questionSection)
        }
        
        val intent = Intent(this@PracticeActivity, PracticeMarkPapersActivity::class.java)
        // questionList is empty when the card's submit has not run, for example when back in
        // review mode leads here. It is then rebuilt from pager items with an id.
        if (questionList == null || questionList!!.isEmpty()) {
            questionList = ArrayList()
            val tempQuestionList = pagerAdapter?.getQuestions() as ArrayList<Question>
            tempQuestionList.forEach {
                if (it.id != null) {
                    questionList?.add(it)
                }
            }
        }
        Logger.errorWithTag("nan", ":[" + questionList?.size + "]")
        intent.putParcelableArrayListExtra("questionList", questionList)
        intent.putExtra("intentType", intentType)
        intent.putExtra("sectionId", sectionId)
        intent.putExtra("sectionList", sectionList)
        intent.putExtra("classId", classId)
        intent.putExtra("courseId", courseId)
        intent.putExtra("title", title)
        // Request code 1000 is matched in onActivityResult to switch into review mode.
        startActivityForResult(intent, 1000)
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An OK result switches to review. It sets mode 4, rebinds the current pager list, which
        // drops the hand-in page once, and jumps to the returned currentItem, or to 0 when it is
        // missing.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            /*答案的解析页面滚到到当前解析页面的位置*/
            val index = data?.getIntExtra("currentItem", 0)
            mode = 4
            bindQuestions(pagerAdapter?.getQuestions()!!)
            showPage(index ?: 0)
            // Payload 4 marks the start of review. The retry handler posts intentType on this
            // event instead.
            EventBus.getInstance().post(EventBus.EventType.ON_QUESTION_JUMP_TO_START, 4)
        }
    }
    
    /*练习计时器：每秒执行一次，发送已用时间*/
    private inner class PracticeTimer : Runnable {
        /**
         * Total seconds since this instance started. run increments it before formatting, so the
         * first tick, posted with no delay, shows 00:00:01.
         */
        private var elapsedSeconds = 0
        private var seconds = 0
        private var minutes = 0
        private var hours = 0
        private var timeText = "00:00:00"
        private val digits = intArrayOf(0, 0, 0, 0, 0, 0)
        override fun run() {
            elapsedSeconds++
            seconds = elapsedSeconds % 60
            // Splits the total into hours, minutes and seconds. For 3725 seconds, seconds is 5,
            // minutes 62 and hours 1, and minutes then becomes 62 - 60 = 2.
            minutes = elapsedSeconds / 60
            hours = minutes / 60
            if (minutes >= 60) {
                minutes -= hours * 60
            }
            // Each branch fills two digits per field. A single-digit minute or second gets a 0
            // tens digit, and a two-digit value is split from its decimal string. 3725 seconds
            // gives 0,1,0,2,0,5, and 754 seconds (0 h, 12 min, 34 s) gives 0,0,1,2,3,4.
            if (seconds < 10 && minutes < 10) {//00:00:00
                digits[0] = hours / 10
                digits[1] = hours % 10
                digits[2] = 0
                digits[3] = minutes
                digits[4] = 0
                digits[5] = seconds
            } else if (seconds >= 10 && minutes < 10) {//00:00:00
                digits[0] = hours / 10
                digits[1] = hours % 10
                digits[2] = 0
                digits[3] = minutes
                // Subtracting '0' turns each character of the decimal string into its digit, so 34
                // gives 3 and 4.
                digits[4] = ((seconds).toString() + "")[0] - '0'
                digits[5] = ((seconds).toString() + "")[1] - '0'
            } else if (seconds < 10 && minutes >= 10) {//00:00:00
                digits[0] = hours / 10
                digits[1] = hours % 10
                digits[2] = ((minutes).toString() + "")[0] - '0'
                digits[3] = ((minutes).toString() + "")[1] - '0'
                digits[4] = 0
                digits[5] = seconds
            } else if (seconds >= 10 && minutes >= 10 && hours <= 0) {//00:00:00
                digits[0] = 0
                digits[1] = hours
                digits[2] = ((minutes).toString() + "")[0] - '0'
                digits[3] = ((minutes).toString() + "")[1] - '0'
                digits[4] = ((seconds).toString() + "")[0] - '0'
                digits[5] = ((seconds).toString() + "")[1] - '0'
            } else if (seconds >= 10 && minutes >= 10 && hours > 0) {//00:00:00
                digits[0] = hours / 10
                digits[1] = hours % 10
                digits[2] = ((minutes).toString() + "")[0] - '0'
                digits[3] = ((minutes).toString() + "")[1] - '0'
                digits[4] = ((seconds).toString() + "")[0] - '0'
                digits[5] = ((seconds).toString() + "")[1] - '0'
            } else if (seconds >= 10 && minutes >= 10 && hours >= 10) {//00:00:00
                digits[0] = ((hours).toString() + "")[0] - '0'
                digits[1] = ((hours).toString() + "")[1] - '0'
                digits[2] = ((minutes).toString() + "")[0] - '0'
                digits[3] = ((minutes).toString() + "")[1] - '0'
                digits[4] = ((seconds).toString() + "")[0] - '0'
                digits[5] = ((seconds).toString() + "")[1] - '0'
            }
            // Joins the six digits as hh:mm:ss, for example 01:02:05.
            timeText = "" + digits[0] + digits[1] + ":" + digits[2] + digits[3] +
                    ":" + digits[4] + digits[5]
            EventBus.getInstance().post(EventBus.EventType.ON_KEY_PRACTICE_TIME, timeText)
            
            // Reschedules itself on the outer handler. stopTimer's removeCallbacks ends the chain.
            handler.postDelayed(this, 1000) //每秒执行一次runnable.
            
        }
        
    }
    
    /**
     * 弱引用处理消息
     */
    private class ActivityHandler : Handler {
        private val activityRef: WeakReference<PracticeActivity>
        
        constructor(activity: PracticeActivity) {
            activityRef = WeakReference<PracticeActivity>(activity)
        }
        
        override fun handleMessage(msg: Message) {
            if (activityRef.get() == null) {
                return
            }
        }
        
    }
    
    override fun onDestroy() {
        super.onDestroy()
        /*销毁*/
        keyCollectionDisposable?.dispose()
        if (keyCollectionObservable != null) {
            EventBus.getInstance().unregister(EventBus.EventType.ON_KEY_COLLECTION_QUESTION, keyCollectionObservable!!)
        }
        jumpToPageDisposable?.dispose()
        if (jumpToPageObservable != null) {
            EventBus.getInstance().unregister(EventBus.EventType.ON_QUESTION_JUMP_TO_PAGE, jumpToPageObservable!!)
        }
        againDisposable?.dispose()
        if (againObservable != null) {
            EventBus.getInstance().unregister(EventBus.EventType.ON_QUESTION_AGAIN_PRACTICE, againObservable!!)
        }
        nextSectionDisposable?.dispose()
        if (nextSectionObservable != null) {
            EventBus.getInstance().unregister(EventBus.EventType.ON_QUESTION_NEXT_SECTION, nextSectionObservable!!)
        }
    }
    
    /*跳转题目时关闭答题卡*/
    class AnswerCardListener(private val mWindow: DialogPlus) : AnswerCardAdapter.OnCardClickListener {
        /**
         * Closes the answer card if it is still showing, so a jump from the card leaves the pager
         * in view.
         */
        override fun onJumpToQuestion() {
            if (mWindow.isShowing) { // 当前显示
                mWindow.dismiss()
            }
        }
    }
    
    
}
