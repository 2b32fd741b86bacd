/*
 * Drives the practice question screen through QuestionModel. loadQuestions fetches questions by
 * type, section and class, and submitAnswers posts the collected answers. Each request is composed
 * with the view's bindToLifecycle, and its Disposable is registered with the model. Only
 * submission shows and hides a loading indicator. Loading questions reports straight to
 * showQuestions or showError.
 */
package com.quateno.lubo.ui.activity.practice.presenter

import com.quateno.lubo.bean.HttpResult
import com.quateno.lubo.bean.Question
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.ui.activity.practice.contract.QuestionContract
import com.quateno.lubo.ui.activity.practice.bean.PracticeAnswer
import com.quateno.lubo.ui.activity.practice.model.QuestionModel
import com.quateno.lubo.ui.mvp.BaseModel
import com.quateno.lubo.ui.mvp.BasePresenter

import io.reactivex.disposables.Disposable

class QuestionPresenter(view: QuestionContract.View): BasePresenter<QuestionContract.View>(view) {
    override fun createModel(): BaseModel {
        return createQuestionModel()
    }

    /**
     * The casts in loadQuestions and submitAnswers rely on createModel returning this
     * QuestionModel.
     */
    protected fun createQuestionModel(): QuestionModel {
        return QuestionModel()
    }

    /**
     * type, sectionId and classId pass unchanged to fetchQuestions.
     */
    fun loadQuestions(type: Int, sectionId: Long, classId: Long) {
        (model as QuestionModel)
                .fetchQuestions(type, sectionId, classId)
                .compose(view.bindToLifecycle())
                .subscribe(object: RetrofitClient.ResultObserver<List<Question>>() {
                    override fun onSubscribe(d: Disposable) {
                        model.addDisposable(d)
                    }

                    override fun onSuccess(result: List<Question>) {
                        view.showQuestions(result)
                    }

                    override fun onFail(result: HttpResult<List<Question>>) {
                        super.onFail(result)
                        // super.onFail runs first, then the failed result's info text is shown as
                        // the load error.
                        view.showError(result.info)
                    }
                })
    }

    /**
     * showLoading comes first, and hideLoading runs in both onEmpty and onFail, so either of those
     * outcomes clears the indicator.
     */
    fun submitAnswers(answer: List<PracticeAnswer>) {
        view.showLoading()
        (model as QuestionModel)
                .submitAnswers(answer)
                .compose(view.bindToLifecycle())
                .subscribe(object: RetrofitClient.ResultObserver<String>() {
                    override fun onSubscribe(d: Disposable) {
                        model.addDisposable(d)
                    }

                    // This body is empty, so a reply carrying a payload calls neither hideLoading
                    // nor showSubmitSuccess.
                    override fun onSuccess(result: String) {
                    }

                    // Submitting reports success without a payload
                    override fun onEmpty() {
                        view.hideLoading()
                        view.showSubmitSuccess()
                    }

                    override fun onFail(result: HttpResult<String>) {
                        super.onFail(result)
                        view.hideLoading()
                        // Submission errors go to showSubmitError, kept apart from showError,
                        // which reports load failures.
                        view.showSubmitError(result.info)
                    }
                })
    }
}
