/*
 * Runs one feedback submission for a FeedbackView: the model builds the request stream, the view's
 * lifecycle binding is composed onto it, and a ResultObserver sends the outcome back to the view.
 * On subscribe, the disposable is handed to the model's disposable set. A success passes the
 * result string to showResult, while a failure runs the base handling and then shows the
 * response's info through showMessage.
 */
package com.quateno.lubo.ui.activity.feedback.presenter

import com.quateno.lubo.bean.HttpResult
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.ui.activity.feedback.model.FeedbackModel
import com.quateno.lubo.ui.activity.feedback.view.FeedbackContract
import com.quateno.lubo.ui.mvp.BasePresenter
import io.reactivex.disposables.Disposable

class FeedbackPresenter(view: FeedbackContract.FeedbackView) : BasePresenter<FeedbackContract.FeedbackView>(view) {

    override fun createModel(): FeedbackModel {
        return FeedbackModel()
    }

    fun submitFeedback(
        type: String,
        content: String,
        pic: String,
        phone: String,
        mobileInfo: String,
        appid: Int) {
        this.getModel<FeedbackModel>().uploadFeedback(type, content, pic, phone, mobileInfo, appid)
            .compose(this.getView<FeedbackContract.FeedbackView>().bindToLifecycle())
            .subscribe(object : RetrofitClient.ResultObserver<String>() {
                override fun onSubscribe(d: Disposable) {
                    getModel<FeedbackModel>().addDisposable(d)
                }

                override fun onSuccess(result: String) {
                    getView<FeedbackContract.FeedbackView>().showResult(result)
                }


                override fun onFail(result: HttpResult<String>) {
                    // Base failure handling runs before the view shows the message.
                    super.onFail(result)
                    getView<FeedbackContract.FeedbackView>().showMessage(result.info)
                }
            })
    }

}
