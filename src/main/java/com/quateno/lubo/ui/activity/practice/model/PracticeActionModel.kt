/*
 * Sends one action on a question to the token API's collectQuestion call and returns the response
 * stream composed with ioMainTransformer.
 */
package com.quateno.lubo.ui.activity.practice.model

import com.quateno.lubo.bean.HttpResult
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.sync.schedulers.SchedulerTransformers
import com.quateno.lubo.ui.mvp.BaseModel

import io.reactivex.Observable

class PracticeActionModel: BaseModel() {
    /**
     * questionId and act are forwarded unchanged, and act is not checked here.
     */
    fun submitAction(questionId: Long, act: String): Observable<HttpResult<String>> {
       return RetrofitClient.getTokenApiService()
                .collectQuestion(questionId, act)
                .compose(SchedulerTransformers.ioMainTransformer())
    }
}
