/*
 * Base for every screen. onCreate inflates the layout, creates a single loading dialog and the
 * status-bar helper, then runs the empty hooks so a subclass overrides only what it needs. The
 * toast, message and error helpers all go through ToastUtils, and the various loading and progress
 * names all lead to showLoading and hideLoading, which drive that one dialog. Permission answers
 * for DateFormatter's request code become an ON_PERMISSION_STATE_CHANGE event. onDestroy closes
 * the dialog and releases the status-bar helper.
 */
package com.quateno.lubo.ui.mvp

import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.gyf.barlibrary.ImmersionBar
import com.quateno.lubo.R
import com.quateno.lubo.dialog.LoadingDialog
import com.quateno.lubo.util.DateFormatter
import com.quateno.lubo.util.EventBus
import com.quateno.lubo.util.ToastUtils

/**
 * Sets the layout from getLayoutId, then runs the hooks in this order: initToolbar, setupToolbar,
 * initStatusBar, initView, initViews, init, initData, setupListeners, setupContent,
 * observePermissionState. Subclasses override the hooks they need.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * 状态栏管理工具类, made before the hooks run
     */
    protected var immersionBar: ImmersionBar? = null

    /**
     * One dialog per activity, so repeated showLoading calls reuse it instead of stacking dialogs.
     */
    private var loadingDialog: LoadingDialog? = null

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // Made after setContentView and before any hook, so every hook can already show it.
        loadingDialog = LoadingDialog(this, R.style.CommonLoadingDialog)
        immersionBar = ImmersionBar.with(this)
        initToolbar()
        setupToolbar()
        // Runs after the toolbar hooks. A subclass that overrides it without calling super leaves
        // immersionBar created but never initialised.
        initStatusBar()
        initView()
        initViews()
        init()
        initData()
        setupListeners()
        setupContent()
        observePermissionState()
    }

    protected fun getStatusBar(): ImmersionBar? = immersionBar

    open fun initToolbar() {}

    open fun setupToolbar() {}

    /**
     * Makes the status bar transparent.
     */
    open fun initStatusBar() {
        immersionBar?.init()
    }

    open fun initView() {}

    open fun initViews() {}

    open fun init() {}

    open fun initData() {}

    open fun setupListeners() {}

    open fun setupContent() {}

    /**
     * The place to register for ON_PERMISSION_STATE_CHANGE, the answer to
     * DateFormatter.checkPermissions.
     */
    open fun observePermissionState() {}

    fun showToast(text: String) {
        ToastUtils.showToast(this, text)
    }

    fun showToastById(resId: Int) {
        ToastUtils.showToast(this, resId)
    }

    open fun showMessage(message: String) {
        showToast(message)
    }

    fun showMessageById(resId: Int) {
        showToastById(resId)
    }

    open fun showError(message: String) {
        showToast(message)
    }

    open fun showLoading() {
        loadingDialog?.show()
    }

    open fun hideLoading() {
        // Guarded so that hideLoading can run when nothing is showing, as it does from onDestroy.
        if (loadingDialog?.isShowing == true) loadingDialog?.dismiss()
    }

    fun dismissLoading() = hideLoading()

    fun showProgress() = showLoading()

    fun hideProgress() = hideLoading()

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Answers to other request codes pass through untouched. For this code, `all` is true on
        // an empty array, so the isNotEmpty check makes an empty answer count as refused.
        if (requestCode == DateFormatter.PERMISSION_REQUEST_CODE) {
            EventBus.getInstance().post(EventBus.EventType.ON_PERMISSION_STATE_CHANGE,
                    grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        }
    }

    override fun onDestroy() {
        // The dialog is closed while the activity still exists, before super.onDestroy.
        hideLoading()
        immersionBar?.destroy()
        super.onDestroy()
    }
}
