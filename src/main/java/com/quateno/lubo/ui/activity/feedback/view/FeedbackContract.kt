/*
 * Lifecycle-bound view callbacks the feedback presenter uses for results and failure messages.
 */
package com.quateno.lubo.ui.activity.feedback.view

import com.quateno.lubo.ui.mvp.MvpContract

interface FeedbackContract {
    interface FeedbackView : MvpContract.LifecycleView {
        fun showResult(message: String)
        fun showMessage(message: String)
    }
}
