/*
 * View callbacks ActionPresenter uses to report a question action's outcome.
 */
package com.quateno.lubo.ui.activity.practice.contract

import com.quateno.lubo.ui.mvp.MvpContract

class ActionContract {
    interface View: MvpContract.LifecycleView {
        fun showError(message: String)
        fun showResult(result: String)
    }
}
