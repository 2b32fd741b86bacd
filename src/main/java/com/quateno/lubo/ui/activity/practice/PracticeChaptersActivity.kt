/*
 * Shows practice chapters in one RecyclerView and the selected chapter's sections in another, each
 * backed by a MultiTypeAdapter. initView reads the ids from the intent, subscribes to the
 * chapter-refresh event, asks the presenter for the chapters of classId and then installs the
 * adapters. The presenter answers through showChapters or showError. showChapters keeps only
 * chapters and sections that have questions, merges saved progress from DatabaseManager, stores
 * the chapters and fills both lists, and a chapter click rebuilds the section list. The chapters
 * and sections fields hold the filtered data these handlers share, and onDestroy ends the event
 * subscription.
 */
package com.quateno.lubo.ui.activity.practice

import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.TextView
import com.cydario.Logger
import com.quateno.lubo.R
import com.quateno.lubo.bean.QuestionChapter
import com.quateno.lubo.bean.QuestionSection
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.sync.schedulers.SchedulerTransformers
import com.quateno.lubo.ui.activity.practice.adapter.ChapterAdapter
import com.quateno.lubo.ui.activity.practice.adapter.SectionAdapter
import com.quateno.lubo.ui.activity.practice.contract.ChapterContract
import com.quateno.lubo.ui.activity.practice.presenter.ChapterPresenter
import com.quateno.lubo.ui.mvp.AbsActivity
import com.quateno.lubo.util.EventBus
import com.quateno.lubo.widget.multistate.MultiStateLinearLayout
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class PracticeChaptersActivity : AbsActivity(), ChapterContract.View {

    private var chapterAdapter: me.drakeet.multitype.MultiTypeAdapter? = null
    private var sectionAdapter: me.drakeet.multitype.MultiTypeAdapter? = null
    /**
     * Filtered chapters from the last showChapters call; chapter-click positions index into this
     * list.
     */
    private var chapters: List<QuestionChapter>? = null
    /**
     * Sections currently shown in rv_sections; refresh-event indices are positions in this list,
     * so it is replaced whenever the section adapter's items are.
     */
    private var sections: List<QuestionSection>? = null
    private var courseId: Long = 0
    /**
     * Both ids default to 0 when the intent lacks the extra; classId selects the chapters to load
     * and is given to SectionAdapter.
     */
    private var classId: Long = 0
    /**
     * Kept so onDestroy can unregister this same observable from EventBus.
     */
    private var refreshObservable: Observable<Int>? = null
    private var disposable: Disposable? = null

    override fun getPresenter(): ChapterPresenter {
        return ChapterPresenter(this)
    }

    override fun setupToolbar() {
        super.setupToolbar()
        getStatusBar()?.titleBar(findViewById<Toolbar>(R.id.toolbar))?.init()
    }

    override fun initView() {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "章节练习"
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener { _ -> finish() }
        if (intent != null) {
            courseId = intent.getLongExtra("courseId", 0)
            classId = intent.getLongExtra("classId", 0)

        }

        // Reloads a section's saved progress when it changes elsewhere
        refreshObservable =
            EventBus.getInstance().register(EventBus.EventType.ON_CHAPTERS_REFRESH_LIST)
        // The event value is a position in sections. For a valid position, record_count and
        // record_index are reloaded from the database, falling back to 0 when no row is saved, and
        // only that row is redrawn. Example: with three sections, index 2 reloads sections[2],
        // while index 3 returns without redrawing.
        disposable = refreshObservable!!.compose(SchedulerTransformers.ioMainTransformer())
            .subscribe { index ->
                if (sections?.isNotEmpty() == true) {
                    if (index >= 0 && index < sections!!.size) {
                        val qs = sections?.getOrNull(index)
                        val saved = DatabaseManager.loadQuestionSection(qs?.id)
                        qs?.record_count = saved?.record_count ?: 0
                        qs?.record_index = saved?.record_index ?: 0
                    } else {
                        return@subscribe
                    }
                }
                sectionAdapter?.notifyItemChanged(index)
            }


        loadChapters()
        setupAdapters()
    }

    /**
     * Puts the container into its loading state, then asks the attached presenter, if there is
     * one, for the chapters of classId; showError also uses this as its retry action.
     */
    private fun loadChapters() {
        findViewById<MultiStateLinearLayout>(R.id.msll_content).showLoading("加载中...")
        (getAttachedPresenter() as ChapterPresenter?)?.loadChapters(classId)
    }

    /**
     * Each list gets one item binder for its bean type and a vertical divider; the chapter
     * binder's click listener is what swaps the section list.
     */
    private fun setupAdapters() {
        chapterAdapter = me.drakeet.multitype.MultiTypeAdapter()
        val chapterAdapterItemBinder = ChapterAdapter()
        chapterAdapter?.register(QuestionChapter::class.java, chapterAdapterItemBinder)
        findViewById<RecyclerView>(R.id.rv_chapters).adapter = chapterAdapter
        findViewById<RecyclerView>(R.id.rv_chapters).addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        )

        sectionAdapter = me.drakeet.multitype.MultiTypeAdapter()
        // SectionAdapter receives classId at construction, so the intent must be read before this
        // runs, as initView does.
        val sectionAdapterItemBinder = SectionAdapter(classId)
        sectionAdapter?.register(QuestionSection::class.java, sectionAdapterItemBinder)
        findViewById<RecyclerView>(R.id.rv_sections).adapter = sectionAdapter
        findViewById<RecyclerView>(R.id.rv_sections).addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        )

        chapterAdapterItemBinder.setOnChapterClickListener(object : ChapterAdapter.OnChapterClickListener {
            override fun onChapterClick(position: Int) {
                Logger.errorWithTag("nan", "position--->:[$position]")
                // The whole chapter list is redrawn because both the old and the new selected rows
                // change appearance.
                chapterAdapterItemBinder.setSelectedPosition(position)
                chapterAdapter?.notifyDataSetChanged()

                if (position < 0) return

                this@PracticeChaptersActivity.chapters?.let {
                    if (it.isNotEmpty()) {
                        val chapter = it[position]
                        Logger.errorWithTag("nan", "chapter.id :[${chapter?.id}]")
                        // Only sections with at least one question are listed; for example, counts
                        // 0, 5 and 3 give two rows. The sections field is replaced as well, so
                        // refresh indices match the new rows.
                        val newSections = ArrayList<QuestionSection>()
                        for (section in chapter.section) {
                            if (section.question_count > 0) {
                                newSections.add(section)
                            }
                        }
                        sections = newSections
                        sectionAdapter?.setItems(newSections)
                        sectionAdapter?.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    /**
     * Builds the filtered lists from the presenter's chapters and records each of their sections
     * in the database before showing them.
     */
    override fun showChapters(chapterList: List<QuestionChapter>) {
        val newChapters = ArrayList<QuestionChapter>()
        val newSections = ArrayList<QuestionSection>()
        if (chapterList.isNullOrEmpty().not()) {
            // Counts chapters with sections; only the first one's sections are shown at start
            var index = 0
            // A chapter is kept when its question_count is positive, and each of its sections gets
            // the chapter id as cid and is synced with the database. Only the first kept chapter
            // with a non-empty section list feeds the initial section list, and only its sections
            // with questions. Example: chapters A (count 0), B (count 4, sections s1 count 2, s2
            // count 0) and C give chapters [B, C] and sections [s1].
            for (i in chapterList.indices) {
                if (chapterList[i].question_count > 0) {
                    val section = chapterList[i].section
                    newChapters.add(chapterList[i])
                    if (section.isNullOrEmpty().not()) {
                        for (j in section.indices) {
                            val item = section[j]
                            item.cid = chapterList[i].id
                            val savedItem = DatabaseManager.loadQuestionSection(item.id)
                            // A saved row with progress overrides this item's record_count and
                            // record_index. A saved row with a record_count of 0 leaves the item
                            // as delivered, and a section with no saved row is inserted.
                            if (savedItem != null) {
                                if (savedItem.record_count > 0) {
                                    item.record_count = savedItem.record_count
                                    item.record_index = savedItem.record_index
                                    DatabaseManager.updateQuestionSection(savedItem)
                                }
                            } else {
                                DatabaseManager.insertQuestionSections(item)
                            }

                            if (index == 0 && item.question_count > 0) {
                                newSections.add(item)
                            }
                        }
                        index++
                    }
                }
            }
        }

        this.chapters = newChapters
        this.sections = newSections

        val msll = findViewById<MultiStateLinearLayout>(R.id.msll_content)
        // With no chapters, both fields are left empty, the container switches to empty unless it
        // already shows content, and the adapters and database are left untouched.
        if (newChapters.isEmpty()) {
            if (!msll.isContent()) {
                findViewById<MultiStateLinearLayout>(R.id.msll_content).showEmpty()
            }
            return
        }
        if (!msll.isContent()) {
            findViewById<MultiStateLinearLayout>(R.id.msll_content).showContent()
        }

        // Reached only with a non-empty list; rows with matching keys are replaced in one
        // transaction.
        DatabaseManager.questionChapterDao().insertOrReplaceInTx(newChapters)

        chapterAdapter?.setItems(newChapters)
        chapterAdapter?.notifyDataSetChanged()
        sectionAdapter?.setItems(newSections)
        sectionAdapter?.notifyDataSetChanged()
    }

    /**
     * The toast is always shown. The retry error state replaces the container only while content
     * is not displayed, so a failed reload keeps the existing lists visible.
     */
    override fun showError(message: String) {
        showToast(message)
        val msll = findViewById<MultiStateLinearLayout>(R.id.msll_content)
        if (!msll.isContent()) {
            findViewById<MultiStateLinearLayout>(R.id.msll_content)?.showError { loadChapters() }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The subscription is ended and the observable registered in initView is handed back to
        // EventBus.
        disposable?.dispose()
        refreshObservable?.let { EventBus.getInstance().unregister(EventBus.EventType.ON_CHAPTERS_REFRESH_LIST, it) }
    }

    override fun getLayoutId() = R.layout.activity_practice_chapters
}
