/*
 * Wraps two token API calls for practice: fetching a question list by type, section and class, and
 * posting answers as a JSON request body. Both return Observables already composed with
 * ioMainTransformer, so presenters subscribe to them directly. One Gson instance is reused for
 * every submission.
 */
package com.quateno.lubo.ui.activity.practice.model

import com.google.gson.Gson
import com.quateno.lubo.bean.HttpResult
import com.quateno.lubo.bean.Question
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.sync.schedulers.SchedulerTransformers
import com.quateno.lubo.ui.activity.practice.bean.PracticeAnswer
import com.quateno.lubo.ui.mvp.BaseModel

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.MediaType
import okhttp3.RequestBody

class QuestionModel: BaseModel() {
    private val gson = Gson()

    fun fetchQuestions(type: Int, sectionId: Long, classId: Long): Observable<HttpResult<List<Question>>> {
        return RetrofitClient.getTokenApiService()
                .getQuestionList(type, sectionId, classId)
                .compose(SchedulerTransformers.ioMainTransformer())
    }

    // Answers are posted as a JSON body under the "answer" key
    fun submitAnswers(answer: List<PracticeAnswer>) : Observable<HttpResult<String>> {
        // The list is placed under one key so Gson nests it: two answers serialize as
        // {"answer":[{...},{...}]}.
        val map = HashMap<String, Any?>()
        map["answer"] = answer
        val requestBody = RequestBody.create(JSON_MEDIA_TYPE, gson.toJson(map))
        return RetrofitClient.getTokenApiService()
                .getAnswer(requestBody)
                .compose(SchedulerTransformers.ioMainTransformer())
    }

    companion object {
        /**
         * Parsed once and shared by every submitAnswers request body.
         */
        private val JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8")
    }
}
