/*
 * Submits a question action through PracticeActionModel and reports the outcome to
 * ActionContract.View. showLoading is called before the request. hideLoading follows on a failure
 * or on an empty success. On an empty success showResult receives an empty string.
 */
package com.quateno.lubo.ui.activity.practice.presenter

import com.quateno.lubo.bean.HttpResult
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.ui.activity.practice.contract.ActionContract
import com.quateno.lubo.ui.activity.practice.model.PracticeActionModel
import com.quateno.lubo.ui.mvp.BaseModel
import com.quateno.lubo.ui.mvp.BasePresenter

import io.reactivex.disposables.Disposable

class ActionPresenter(view: ActionContract.View): BasePresenter<ActionContract.View>(view) {
    /**
     * The cast in submitAction relies on createModel returning this PracticeActionModel.
     */
    override fun createModel(): BaseModel {
        return createActionModel()
    }

    protected fun createActionModel(): PracticeActionModel {
        return PracticeActionModel()
    }

    fun submitAction(questionId: Long, act: String) {
        view.showLoading()
        (model as PracticeActionModel)
                .submitAction(questionId, act)
                .compose(view.bindToLifecycle())
                .subscribe(object: RetrofitClient.ResultObserver<String>() {
                    override fun onSubscribe(d: Disposable) {
                        model.addDisposable(d)
                    }

                    // super.onFail runs first, then the indicator is hidden and the server's info
                    // text is shown.
                    override fun onFail(result: HttpResult<String>) {
                        super.onFail(result)
                        view.hideLoading()
                        view.showError(result.info)
                    }

                    // This body is empty, so a reply carrying a payload calls neither hideLoading
                    // nor showResult.
                    override fun onSuccess(result: String) {
                    }

                    // The action call reports success without a payload
                    override fun onEmpty() {
                        view.hideLoading()
                        view.showResult("")
                    }
                })
    }
}
