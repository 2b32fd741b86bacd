package com.quateno.lubo.ui.mvp

abstract class BasePresenter<V : MvpContract.LifecycleView, M : BaseModel>(private val view: V) {
  /**
   * This runs during construction, so createModel must not read subclass properties.
   */
  private val model: M = createModel()

  protected abstract fun createModel(): M

  fun getView(): V {
    return view
  }

  protected fun getModel(): M {
    return model
  }

  open fun start() {
    model.clearDisposables()
  }
}
