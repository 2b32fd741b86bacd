/*
 * Shows a loading dialog while DataLoader loads course data, and user data too if a login is
 * stored, then waits for completion signals on the EventBus. Each "true" signal on either event
 * lowers pendingCount. At zero it opens IndexActivity if a category is stored, otherwise
 * ChoiceCategoryActivity, and finishes. onDestroy disposes and unregisters the bus subscriptions
 * and closes the dialog.
 */
package com.quateno.lubo.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.baidu.mobstat.StatService
import com.cydario.Logger
import com.cydario.PushManager
import com.quateno.lubo.R
import com.quateno.lubo.dialog.LoadingDialog
import com.quateno.lubo.network.DataLoader
import com.quateno.lubo.util.EventBus
import com.quateno.lubo.util.EventBus.Event.ON_NETWORK_STATE_CHANGE
import com.quateno.lubo.util.EventBus.Event.WAIT_LOAD_USER_DATA
import com.quateno.lubo.util.EventBus.Event.WAIT_RELOAD_DATA
import com.quateno.lubo.util.SP
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * 第一个Activity，获取课程列表以及用户信息
 */
open class SplashActivity : Activity() {

    private var reloadObservable: Observable<String>? = null
    private var reloadDisposable: Disposable? = null
    private var userDataObservable: Observable<String>? = null
    private var userDataDisposable: Disposable? = null
    private var networkStateObservable: Observable<Int>? = null

    /**
     * 是否已经登录
     */
    private var isLoggedIn: Boolean = false
    /**
     * Stays -1 when no category is stored, which sends the user to category selection.
     */
    private var nowCategoryId: Long = 0
    private var loadingDialog: LoadingDialog? = null

    /**
     * 课程数据和用户数据加载结果计数
     * 0代表都已加载
     */
    private var pendingCount = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PushManager.init(this)
        // When an existing task is only brought to the front, this splash finishes at once instead
        // of loading again and opening a second copy of the next screen. PushManager.init still
        // runs first.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }
        setContentView(R.layout.activity_splash)
        loadingDialog = LoadingDialog(this, R.style.CommonLoadingDialog)
        startStatistics()
        start()
    }

    private fun startStatistics() {
        StatService.start(this)
    }

    /**
     * 开始加载数据
     */
    fun start(): Unit {
        startLoading()
    }

    private fun startLoading(): Unit {
        showLoadingDialog()
        nowCategoryId = SP.get(this, "NOW_CATEGORY_ID", -1L)
        isLoggedIn = SP.get(this, "is_login", false)
        // Both subscriptions are in place before DataLoader starts, so completion signals posted
        // during loading are caught.
        reloadObservable = EventBus.getInstance().register(WAIT_RELOAD_DATA)
        reloadDisposable = reloadObservable?.subscribe(object : Consumer<Any> {
            override fun accept(t: Any?) {
                // Payloads on these events must be Strings; the cast throws on any other type.
                onSignal(t as String)
            }
        })
        userDataObservable = EventBus.getInstance().register(WAIT_LOAD_USER_DATA)
        userDataDisposable = userDataObservable?.subscribe(object : Consumer<Any> {
            override fun accept(t: Any?) {
                onSignal(t as String)
            }
        })
        // Worked example: a logged-out user starts at 1, so one "true" signal reaches 0. A
        // logged-in user is raised to 2 before loadUserData, so two signals are needed.
        pendingCount = 1
        DataLoader.loadCourseData(nowCategoryId)
        if (isLoggedIn) {
            //已经登录过的加载用户信息等数据
            pendingCount = 2
            DataLoader.loadUserData()
        }

    }

    private fun onSignal(value: String): Unit {
        // Signals from either event count the same. Any value other than "true" leaves the count,
        // and the loading dialog, unchanged.
        if (value == "true") {
            pendingCount--
            if (pendingCount == 0) enterNextScreen()
        }
    }

    private fun enterNextScreen(): Unit {
        dismissLoadingDialog()
        //跳转
        val intent = Intent()
        // -1 is the default from startLoading, meaning no category was ever stored.
        if (nowCategoryId != -1L) {
            intent.setClass(this, IndexActivity::class.java)
        } else {
            //用户未选择的课程，先选择课程
            intent.setClass(this, ChoiceCategoryActivity::class.java)
        }
        startActivity(intent)
        // Finishing keeps the splash out of the back stack, so Back from the next screen does not
        // return here.
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1001 restarts loading; the result code and data are ignored.
        if (requestCode == 1001) {
            start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        reloadDisposable?.dispose()
        reloadObservable?.let { EventBus.getInstance().unregister(WAIT_RELOAD_DATA, it) }
        userDataDisposable?.dispose()
        userDataObservable?.let { EventBus.getInstance().unregister(WAIT_LOAD_USER_DATA, it) }
        networkStateObservable?.let { EventBus.getInstance().unregister(ON_NETWORK_STATE_CHANGE, it) }
        // The dialog is dismissed and then cancelled, so it is closed before the window goes away.
        if (loadingDialog != null) {
            loadingDialog?.dismiss()
            loadingDialog?.cancel()
        }
    }

    private fun showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog!!.show()
        }
    }

    private fun dismissLoadingDialog() {
        Logger.debug("BaseActivity:dismissLoadingDialog:")
        // The isShowing check skips dismissing a dialog that is not on screen.
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        StatService.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        StatService.onPause(this)
    }
}
