/*
 * View callbacks QuestionPresenter drives: a question load succeeding or failing, and an answer
 * submission succeeding or failing.
 */
package com.quateno.lubo.ui.activity.practice.contract

import com.quateno.lubo.bean.Question
import com.quateno.lubo.ui.mvp.MvpContract

class QuestionContract {
    interface View: MvpContract.LifecycleView {
        fun showError(message: String)
        fun showQuestions(questions: List<Question>)
        fun showSubmitSuccess()
        fun showSubmitError(message: String)
    }
}
