/*
 * View callbacks ChapterPresenter uses: showChapters receives the loaded chapter list, and
 * showError receives the failure's info text.
 */
package com.quateno.lubo.ui.activity.practice.contract

import com.quateno.lubo.bean.QuestionChapter
import com.quateno.lubo.ui.mvp.MvpContract

class ChapterContract {
    interface View: MvpContract.LifecycleView {
        fun showError(message: String)
        fun showChapters(chapters: List<QuestionChapter>)
    }
}
