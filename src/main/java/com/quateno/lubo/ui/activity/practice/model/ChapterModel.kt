package com.quateno.lubo.ui.activity.practice.model

import com.quateno.lubo.bean.HttpResult
import com.quateno.lubo.bean.QuestionChapter
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.sync.schedulers.SchedulerTransformers
import com.quateno.lubo.ui.mvp.BaseModel

import io.reactivex.Observable

class ChapterModel: BaseModel() {
    /**
     * chapterId goes to getChapter unchanged, and the stream is composed with ioMainTransformer
     * before it is returned.
     */
    fun fetchChapters(chapterId: Long): Observable<HttpResult<List<QuestionChapter>>> {
        return RetrofitClient.getTokenApiService()
                .getChapter(chapterId)
                .compose(SchedulerTransformers.ioMainTransformer())
    }
}
