package com.quateno.lubo.ui.activity.practice.model

import com.quateno.lubo.bean.HttpResult
import com.quateno.lubo.bean.QuestionChapter
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.sync.schedulers.SchedulerTransformers
import com.quateno.lubo.ui.mvp.BaseModel

import io.reactivex.Observable

class ChapterModel: BaseModel() {
    /**
     * classId goes to getChapter unchanged, and the stream is composed with ioMainTransformer
     * before it is returned.
     */
    fun fetchChapters(classId: Long): Observable<HttpResult<List<QuestionChapter>>> {
        return RetrofitClient.getTokenApiService()
                .getChapter(classId)
                .compose(SchedulerTransformers.ioMainTransformer())
    }
}
