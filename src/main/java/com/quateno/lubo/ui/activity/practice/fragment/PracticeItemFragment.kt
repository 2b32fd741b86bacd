/*
 * Shows one practice question with its options, a bottom action bar and a one-time guide overlay.
 * Its state comes from the bundle built by Factory.create: initView reads it, then initListeners
 * wires the buttons and calls refreshState, which sets up the bar by intentType and rebuilds the
 * options. A type field of 4 marks the finished state, while refreshState(4) shows the answers
 * without setting that field. Bus streams feed the timer text and a jump-to-start signal, and
 * onDestroy releases them. Collecting flips question.isCollect before the presenter request, and
 * showResult reads that flag while showError reverts it.
 */
package com.quateno.lubo.ui.activity.practice.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.cydario.Logger
import com.quateno.lubo.MyApplication
import com.quateno.lubo.R
import com.quateno.lubo.bean.Answer
import com.quateno.lubo.bean.Question
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.sync.schedulers.SchedulerTransformers
import com.quateno.lubo.ui.activity.practice.contract.ActionContract
import com.quateno.lubo.ui.activity.practice.presenter.ActionPresenter
import com.quateno.lubo.ui.activity.practice.adapter.FillOptionAdapter
import com.quateno.lubo.ui.activity.practice.adapter.OptionAdapter
import com.quateno.lubo.ui.mvp.AbsFragment
import com.quateno.lubo.ui.mvp.BasePresenter
import com.quateno.lubo.util.AppHelper
import com.quateno.lubo.util.EventBus
import com.quateno.lubo.util.SpUtils
import com.quateno.lubo.util.ViewClicks
import com.quateno.lubo.widget.showcase.CalculatorBean
import com.quateno.lubo.widget.showcase.FocusShape
import com.quateno.lubo.widget.showcase.ShowCaseImageView
import com.quateno.lubo.widget.showcase.ShowCaseView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_practice_item.*
import me.drakeet.multitype.MultiTypeAdapter
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class PracticeItemFragment
    : AbsFragment(), ActionContract.View {
    // Screen mode: 1 shows the timer and next-section area and saves answers to DatabaseManager,
    // while 2 and 3 hide that area. Other values leave the bar as it was laid out.
    private var intentType = 0
    // Page state: 4 is the finished state, which shows the analysis and the practice-again label.
    // ll_answer_sheet chooses its action from this value.
    private var type = 0
    private var question: Question? = null
    // Replaced by a new instance on every setupOptions call, so it only holds the latest option
    // list.
    private var optionAdapter: MultiTypeAdapter? = null
    // Kept so onDestroy can unregister the exact instance that register returned.
    private var practiceTimeStream: Observable<String>? = null
    private var practiceTimeSubscription: Disposable? = null

    // Kept, like practiceTimeStream, so onDestroy can unregister it.
    private var jumpToStartStream: Observable<Int>? = null
    private var jumpToStartSubscription: Disposable? = null

    // Shown as-is as the current index in the header, so callers pass the number to display.
    private var position = 0
    // Created on every initView, but it only gets pages and is shown on the first launch.
    private var showCaseView: ShowCaseView? = null

    private val layoutId = R.layout.fragment_practice_item

    override fun getPresenter(): BasePresenter<*> = createPresenter()

    override fun getLayoutId(): Int = layoutId

    // Each call builds a new ActionPresenter with this fragment as its view.
    protected fun createPresenter(): ActionPresenter = ActionPresenter(this)

    // setupShowCase runs before the arguments are read because it only needs views, and its pages
    // are built later in a posted callback.
    override fun initView() {
        setupShowCase()
        // These !! reads throw if the fragment was made without Factory.create's bundle. Only
        // question is read as nullable.
        intentType = arguments!!.getInt("intentType")
        type = arguments!!.getInt("type")
        question = arguments?.getParcelable("question")
        val count = arguments!!.getInt("count")
        position = arguments!!.getInt("position")
        val indexFormat = resources.getString(R.string.item_question_index_count)
        // Fills the index format with position, count and the question's type label, for example
        // position 3 and count 20.
        tv_sequence_total_count.text = String.format(indexFormat, position, count, question?.type_text)
        tv_paper_title.text = question?.title

        // Placeholder until the first ON_KEY_PRACTICE_TIME event arrives.
        tv_look_answer.text = "00:00:00"
        practiceTimeStream = EventBus.getInstance().register(EventBus.EventType.ON_KEY_PRACTICE_TIME)
        // Events arrive in every mode, but the label is written only when intentType is 1, so
        // other modes drop them.
        practiceTimeSubscription = practiceTimeStream
                ?.compose(SchedulerTransformers.ioMainTransformer())!!
                .subscribe(Consumer { time ->
                    if (intentType == 1) {
                        tv_look_answer.text = time
                    }
                })
        // A jump to start puts the page in the finished state. type becomes 4, and refreshState(0)
        // then takes its layout and option type from the field.
        jumpToStartStream = EventBus.getInstance().register(EventBus.EventType.ON_QUESTION_JUMP_TO_START)
        jumpToStartSubscription =
                jumpToStartStream?.subscribe(Consumer { _ ->
                    type = 4
                    refreshState(0)
                })
    }

    // The guide overlay is shown only once, on the first launch
    private fun setupShowCase() {
        showCaseView = ShowCaseView(activity)
        // The preference is written before the overlay is built, so leaving during the guide still
        // counts as having shown it.
        if (!SpUtils.get(MyApplication.appContext, "FIRST_SHOWCASE_VIEW", false)) {
            SpUtils.put(MyApplication.appContext, "FIRST_SHOWCASE_VIEW", true)
            // Posting to the view's queue defers the page build until after the pending layout, so
            // the builders can read measured sizes and screen locations.
            tv_practice_answer_sheet.post {
                val list: ArrayList<View> = arrayListOf()
                list.add(buildAnswerSheetShowCase())
                list.add(buildCollectShowCase())
                list.add(buildAnswerCardShowCase())
                list.add(buildFinalShowCase())

                showCaseView?.addViews(list)
                showCaseView?.show()
            }
        }
    }

    // Focus centre is the view's screen position plus half its measured size; for example, left
    // 100 and width 80 give x 140. Here the focus is 10 px wider than the view.
    private fun buildAnswerSheetShowCase(): View {
        val mCalculatorBeen: ArrayList<CalculatorBean> = arrayListOf()
        val location = IntArray(2)
        tv_practice_answer_sheet.getLocationOnScreen(location)
        val mCalculatorBean = CalculatorBean()
        mCalculatorBean.setmCircleCenterX(location[0] + tv_practice_answer_sheet.measuredWidth / 2)
        mCalculatorBean.setmCircleCenterY(location[1] + tv_practice_answer_sheet.measuredHeight / 2)
        mCalculatorBean.setmCircleRadius(20)
        mCalculatorBean.setmFocusHeight(tv_practice_answer_sheet.measuredHeight)
        mCalculatorBean.setmFocusWidth(tv_practice_answer_sheet.measuredWidth + 10)
        mCalculatorBean.setmFocusShape(FocusShape.ROUNDED_RECTANGLE)
        mCalculatorBeen.add(mCalculatorBean)
        val view = LayoutInflater.from(activity).inflate(R.layout.showcase_view1, null, false)
        val showCaseImageView: ShowCaseImageView = view.findViewById(R.id.image_showcase)
        showCaseImageView.setmAnimationEnabled(false)
        showCaseImageView.setmCalculatorBeen(mCalculatorBeen)
        // Tapping any page dismisses the whole ShowCaseView, not just this page.
        showCaseImageView.setOnClickListener { showCaseView?.dismiss() }
        return view
    }

    // Same geometry as buildAnswerSheetShowCase, aimed at ll_collect with a focus exactly its
    // size.
    private fun buildCollectShowCase(): View {
        val mCalculatorBeen: ArrayList<CalculatorBean> = arrayListOf()
        val location = IntArray(2)
        ll_collect.getLocationOnScreen(location)
        val mCalculatorBean = CalculatorBean()
        mCalculatorBean.setmCircleCenterX(location[0] + ll_collect.measuredWidth / 2)
        mCalculatorBean.setmCircleCenterY(location[1] + ll_collect.measuredHeight / 2)
        mCalculatorBean.setmCircleRadius(20)
        mCalculatorBean.setmFocusHeight(ll_collect.measuredHeight)
        mCalculatorBean.setmFocusWidth(ll_collect.measuredWidth)
        mCalculatorBean.setmFocusShape(FocusShape.ROUNDED_RECTANGLE)
        mCalculatorBeen.add(mCalculatorBean)
        val view = LayoutInflater.from(activity).inflate(R.layout.showcase_view2, null, false)
        val showCaseImageView: ShowCaseImageView = view.findViewById(R.id.image_showcase)
        showCaseImageView.setmAnimationEnabled(false)
        showCaseImageView.setmCalculatorBeen(mCalculatorBeen)
        showCaseImageView.setOnClickListener { showCaseView?.dismiss() }
        return view
    }

    // Same geometry again, for ll_answer_sheet, using the third guide layout.
    private fun buildAnswerCardShowCase(): View {
        val mCalculatorBeen: ArrayList<CalculatorBean> = arrayListOf()
        val location = IntArray(2)
        ll_answer_sheet.getLocationOnScreen(location)
        val mCalculatorBean = CalculatorBean()
        mCalculatorBean.setmCircleCenterX(location[0] + ll_answer_sheet.measuredWidth / 2)
        mCalculatorBean.setmCircleCenterY(location[1] + ll_answer_sheet.measuredHeight / 2)
        mCalculatorBean.setmCircleRadius(20)
        mCalculatorBean.setmFocusHeight(ll_answer_sheet.measuredHeight)
        mCalculatorBean.setmFocusWidth(ll_answer_sheet.measuredWidth)
        mCalculatorBean.setmFocusShape(FocusShape.ROUNDED_RECTANGLE)
        mCalculatorBeen.add(mCalculatorBean)
        val view = LayoutInflater.from(activity).inflate(R.layout.showcase_view3, null, false)
        val showCaseImageView: ShowCaseImageView = view.findViewById(R.id.image_showcase)
        showCaseImageView.setmAnimationEnabled(false)
        showCaseImageView.setmCalculatorBeen(mCalculatorBeen)
        showCaseImageView.setOnClickListener { showCaseView?.dismiss() }
        return view
    }

    // Last guide page, with no focus region: it passes null instead of a CalculatorBean list.
    private fun buildFinalShowCase(): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.showcase_view4, null, false)
        val showCaseImageView: ShowCaseImageView = view.findViewById(R.id.image_showcase)
        showCaseImageView.setmAnimationEnabled(false)
        showCaseImageView.setmCalculatorBeen(null)
        showCaseImageView.setOnClickListener { showCaseView?.dismiss() }
        return view
    }

    // The Disposable from the collect-click subscription is discarded, which is what CheckResult
    // warns about.
    @SuppressLint("CheckResult")
    override fun initListeners() {
        // throttleFirst passes the first tap and drops further taps for 1.5 s, so a burst of taps
        // cannot send alternating collect and decollect requests.
        ViewClicks.clicks(ll_collect)
                .throttleFirst(1500, TimeUnit.MILLISECONDS)
                .subscribe(Consumer { _ ->
                    question?.isCollect = !question!!.isCollect
                    // The flag is flipped before the request. showResult later reads it to choose
                    // the toast and icon; showError flips it back.
                    val action = if (question!!.isCollect) "collect" else "decollect"
                    // The action follows the flag's new value, so a question that was not
                    // collected sends "collect". submitAction needs a non-null question id.
                    val presenter = mPresenter as ActionPresenter?
                    presenter?.submitAction(question!!.id!!, action)
                })

        // This text view does not collect. It posts ON_KEY_COLLECTION_QUESTION through the shared
        // CollectionClickListener.
        tv_practice_answer_sheet.setOnClickListener(CollectionClickListener)
        // Acts only in mode 1 after finishing (type 4), when the area reads next-section practice.
        // Taps while it shows the timer are ignored.
        ll_look_answer.setOnClickListener {
            if (intentType == 1) {
                if (type == 4) {
                    EventBus.getInstance().post(EventBus.EventType.ON_QUESTION_NEXT_SECTION, intentType)
                }
            }
        }
        // One button, two actions. Before finishing, it records the current picks and shows the
        // answers; in the finished state, it posts a practice-again request carrying intentType.
        ll_answer_sheet.setOnClickListener {
            Logger.errorWithTag("nan", "mType-->:[$type]")
            // The ids of options whose Answer.type is 2 are gathered as strings into chooseAnswer.
            if (type != 4) {
                val list = ArrayList<String>()
                for (data in question!!.choice) {
                    if (data.type == 2) {
                        list.add(data.id.toString())
                    }
                }
                question?.chooseAnswer = list
                // Passing 4 shows the analysis and answer view while this.type stays unchanged.
                // The bar therefore keeps its unfinished labels, and the next tap takes this
                // branch again.
                refreshState(4)
            } else {
                EventBus.getInstance().post(EventBus.EventType.ON_QUESTION_AGAIN_PRACTICE, intentType)
            }
        }
        // Initial layout of the bar and options, using the type read from the arguments.
        refreshState(0)
    }

    // The parameter shadows the field. The field chooses the finished bar layout, and the
    // parameter only forces type 4 for the analysis and options. For example, refreshState(4) with
    // field 1 shows answers under the unfinished bar, while refreshState(0) with field 4 uses 4
    // for both.
    private fun refreshState(type: Int) {
        // The mode sets the base bar; intentType values other than 1, 2 and 3 leave the bar views
        // untouched.
        when (intentType) {
            1 -> {
                ll_look_answer.visibility = View.VISIBLE
                tv_collect.text = "收藏"
                if (question!!.isCollect) {
                    tv_collect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_practice_collected, 0, 0, 0)

                } else {
                    tv_collect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_practice_collect, 0, 0, 0)
                }
                tv_answer_sheet.text = "看答案"
                tv_answer_sheet.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_practice_look_answer, 0, 0, 0)
                tv_look_answer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_practice_time, 0, 0, 0)
            }
            // Modes 2 and 3 hide the timer area and never set tv_look_answer's icon.
            2, 3 -> {
                ll_look_answer.visibility = View.GONE
                tv_collect.text = "收藏"
                if (question!!.isCollect) {
                    tv_collect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_practice_collected, 0, 0, 0)
                } else {
                    tv_collect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_practice_collect, 0, 0, 0)
                }
                tv_answer_sheet.text = "看答案"
                tv_answer_sheet.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_practice_look_answer, 0, 0, 0)
            }
        }
        // In the finished state the base bar is overwritten: the answer button reads practice
        // again with no icon. In mode 1 the timer label becomes next-section practice, which is
        // the state ll_look_answer's click checks for.
        if (intentType == 1 && this.type == 4) {
            ll_look_answer.visibility = View.VISIBLE
            if (question!!.isCollect) {
                tv_collect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_practice_collected, 0, 0, 0)
            } else {
                tv_collect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_practice_collect, 0, 0, 0)
            }
            tv_answer_sheet.text = "再次练习"
            tv_answer_sheet.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            tv_look_answer.text = "下一节练习"
            tv_look_answer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

        } else if ((intentType == 2 || intentType == 3) && this.type == 4) {
            // Modes 2 and 3 get the same practice-again button but no next-section area.
            ll_look_answer.visibility = View.GONE
            if (question!!.isCollect) {
                tv_collect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_practice_collected, 0, 0, 0)
            } else {
                tv_collect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_practice_collect, 0, 0, 0)
            }
            tv_answer_sheet.text = "再次练习"
            tv_answer_sheet.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        // The option type is 4 if either the parameter or the field is 4; otherwise it is the
        // field's value.
        if (type == 4) {
            updateAnalysisVisibility(type)
            setupOptions(type)
        } else {
            updateAnalysisVisibility(this.type)
            setupOptions(this.type)
        }
    }

    // type is the value resolved by refreshState. The answer-sheet text is hidden only when the
    // field itself is 4, so a look-answer from ll_answer_sheet leaves it visible.
    private fun updateAnalysisVisibility(type: Int) {
        if (type == 4) {
            ll_answer_analysis.visibility = View.VISIBLE
            tv_question_analysis.text = question?.explain
            if (this.type == 4)
                tv_practice_answer_sheet.visibility = View.GONE
        } else {
            ll_answer_analysis.visibility = View.GONE
        }
    }

    // Builds a fresh adapter set on every call, so refreshState can switch between answering and
    // the answer view by passing a different type.
    private fun setupOptions(type: Int) {
        val adapter = OptionAdapter(type, question!!.choice_way, question!!)
        optionAdapter = MultiTypeAdapter()
        // When choice_way is above 3, FillOptionAdapter is registered instead, and the click
        // listener below is set only on the OptionAdapter.
        if (question!!.choice_way > 3) {
            optionAdapter?.register(Answer::class.java, FillOptionAdapter())
        } else {
            optionAdapter?.register(Answer::class.java, adapter)
        }
        // Each click recomputes the picks from question.choice, not from q, so chooseAnswer
        // follows the order of the choice list.
        adapter.setOnOptionClickListener(OptionAdapter.OnOptionClickListener { q ->
            val list = ArrayList<String>()
            for (data in question!!.choice) {
                if (data.type == 2) {
                    list.add(data.id.toString())
                    if (intentType == 1) {
                        // Mode 1 writes each picked Answer and then the question to
                        // DatabaseManager; modes 2 and 3 keep them in memory only.
                        DatabaseManager.updateAnswer(data)
                    }
                }
            }
            question?.chooseAnswer = list

            if (intentType == 1) {
                DatabaseManager.updateQuestion(question)
            }

            // Grade the chosen options: 1 = correct, 2 = wrong
            val answer = question?.answer
            val chooseAnswer = question?.chooseAnswer
            // choice_way 1 compares only the first pick with the first answer entry, and any
            // further entries are ignored.
            if (question != null && question!!.choice_way == 1) {
                val mine = chooseAnswer!![0]
                if (mine == answer!![0]) {
                    question!!.exerciseState = 1
                } else {
                    question!!.exerciseState = 2
                }
            } else if (question?.choice_way == 2) {
                // choice_way 2 treats a helper result of 0 or less as correct and anything above
                // as wrong. Other choice_way values leave exerciseState unchanged.
                val countSymmetricDifference = AppHelper.countSymmetricDifference(chooseAnswer, answer)
                if (countSymmetricDifference <= 0) {
                    question!!.exerciseState = 1
                } else {
                    question!!.exerciseState = 2
                }
            }
        })
        optionAdapter?.items = question!!.choice
        // Turning off nested scrolling stops the RecyclerView from joining nested scrolls with a
        // parent.
        rcv_question_options.isNestedScrollingEnabled = false
        rcv_question_options.adapter = optionAdapter
        optionAdapter?.notifyDataSetChanged()
    }

    // message is not shown. The toast and icon follow question.isCollect, which already holds the
    // value the request asked for.
    override fun showResult(message: String) {
        if (question!!.isCollect) {
            showMessage("收藏成功")
            tv_collect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_practice_collected, 0, 0, 0)
        } else {
            showMessage("取消收藏")
            tv_collect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_practice_collect, 0, 0, 0)
        }
    }

    // The icon needs no reset here, since the click flipped only the flag and left the icon as it
    // was.
    override fun showError(message: String) {
        // The request failed, so the flag goes back to what the server still holds.
        question?.isCollect = !question!!.isCollect
        showMessage(message)
    }

    // Each subscription is disposed, and its stream is handed back to the bus under the event type
    // it was registered with, using the instance register returned.
    override fun onDestroy() {
        super.onDestroy()
        if (practiceTimeSubscription != null) practiceTimeSubscription!!.dispose()
        if (practiceTimeStream != null)
            EventBus.getInstance().unregister(EventBus.EventType.ON_KEY_PRACTICE_TIME, practiceTimeStream)

        if (jumpToStartSubscription != null) jumpToStartSubscription!!.dispose()
        if (jumpToStartStream != null)
            EventBus.getInstance().unregister(EventBus.EventType.ON_QUESTION_JUMP_TO_START, jumpToStartStream)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * These bundle keys must match the ones initView reads; the question is stored as a
         * Parcelable.
         */
        fun create(position: Int, questionBean: Question, count: Int, intentType: Int, type: Int): PracticeItemFragment {
            val bundle = Bundle()
            val fragment = PracticeItemFragment()
            bundle.putInt("position", position)
            bundle.putInt("count", count)
            bundle.putInt("intentType", intentType)
            bundle.putInt("type", type)
            bundle.putParcelable("question", questionBean)
            fragment.arguments = bundle
            return fragment
        }
    }
}
