/*
 * Submits one feedback entry through RetrofitClient's token API service and hands back the
 * response stream with the shared ioMainTransformer already composed.
 */
package com.quateno.lubo.ui.activity.feedback.model

import com.quateno.lubo.bean.HttpResult
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.sync.schedulers.SchedulerTransformers
import com.quateno.lubo.ui.mvp.BaseModel
import io.reactivex.Observable

class FeedbackModel : BaseModel() {

    fun uploadFeedback(
        type: String,
        content: String,
        pic: String,
        phone: String,
        mobileInfo: String,
        appid: Int
    ): Observable<HttpResult<String>> {
        // The transformer is composed here, so callers can subscribe without setting schedulers
        // themselves.
        return RetrofitClient.getTokenApiService().feedback(type, content, pic, phone, mobileInfo, appid)
            .compose(SchedulerTransformers.ioMainTransformer())
    }

}
