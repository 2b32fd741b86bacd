/*
 * Presenter base that holds the view and a model built by the subclass; start clears the model's
 * disposables.
 */
package com.quateno.lubo.ui.mvp

abstract class BasePresenter<V : MvpContract.LifecycleView>(protected val view: V) {
  /**
   * This runs during construction, before the subclass's own fields are initialized.
   */
  protected val model: BaseModel = createModel()

  protected abstract fun createModel(): BaseModel

  @Suppress("UNCHECKED_CAST")
  fun <T> getView(): T {
    return view as T
  }

  @Suppress("UNCHECKED_CAST")
  protected fun <T> getModel(): T {
    return model as T
  }

  open fun start() {
    model.clearDisposables()
  }
}
