/*
 * Loads the chapters of one class through ChapterModel and passes them to ChapterContract.View. No
 * loading indicator is shown or hidden on this path. The request is composed with the view's
 * bindToLifecycle, and its Disposable is registered with the model through addDisposable.
 */
package com.quateno.lubo.ui.activity.practice.presenter

import com.quateno.lubo.bean.HttpResult
import com.quateno.lubo.bean.QuestionChapter
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.ui.activity.practice.contract.ChapterContract
import com.quateno.lubo.ui.activity.practice.model.ChapterModel
import com.quateno.lubo.ui.mvp.BaseModel
import com.quateno.lubo.ui.mvp.BasePresenter

import io.reactivex.disposables.Disposable

class ChapterPresenter(view: ChapterContract.View): BasePresenter<ChapterContract.View>(view) {
    override fun createModel(): BaseModel {
        return createChapterModel()
    }

    /**
     * The cast in loadChapters relies on createModel returning this ChapterModel.
     */
    protected fun createChapterModel(): ChapterModel {
        return ChapterModel()
    }

    fun loadChapters(classId: Long) {
        (model as ChapterModel)
                .fetchChapters(classId)
                .compose(view.bindToLifecycle())
                .subscribe(object: RetrofitClient.ResultObserver<List<QuestionChapter>>() {
                    override fun onSubscribe(d: Disposable) {
                        model.addDisposable(d)
                    }

                    override fun onFail(result: HttpResult<List<QuestionChapter>>) {
                        super.onFail(result)
                        // super.onFail runs before the failed HttpResult's info text reaches the
                        // view.
                        view.showError(result.info)
                    }

                    override fun onSuccess(result: List<QuestionChapter>) {
                        // The list is passed on as received, without filtering or sorting.
                        view.showChapters(result)
                    }
                })
    }
}
