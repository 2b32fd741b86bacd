/*
 * Base fragment that inflates its layout only once and returns the same root view on later
 * onCreateView calls. In onActivityCreated it builds the loading dialog, sets up the immersive
 * status bar, then calls initViews, initData and initListeners in that order. It also gives
 * subclasses toast and loading-dialog helpers and a cache of findViewById results that
 * onDestroyView clears. Page timing is reported to StatService in onResume and onPause.
 * watchKeyboardState starts an optional poller that posts an event when the soft keyboard appears
 * or hides, and onPause cancels it.
 */
package com.quateno.lubo.ui.mvp

import android.app.Fragment
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.gyf.barlibrary.ImmersionBar
import com.baidu.mobstat.StatService
import com.cydario.Logger
import com.quateno.lubo.R
import com.quateno.lubo.dialog.LoadingDialog
import com.quateno.lubo.util.EventBus
import com.quateno.lubo.util.ToastUtils
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

abstract class BaseFragment : Fragment() {

    /**
     * Kept for the whole life of the fragment instance, so the layout is inflated only on the
     * first onCreateView call.
     */
    private var rootView: View? = null
    /**
     * Null until onActivityCreated runs, so the show and dismiss helpers do nothing if they are
     * called earlier.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * 状态栏管理工具类
     */
    protected var statusBarManager: ImmersionBar? = null
        /**
         * Only initStatusBar assigns this; subclasses can read it but not replace it.
         */
        private set

    abstract fun getLayoutId(): Int

    /**
     * 监听软键盘弹出
     */
    private var keyboardVisible: Boolean = false
    /**
     * Set by watchKeyboardState and cleared in onPause, so polling has to be restarted after every
     * resume.
     */
    private var keyboardTimer: Timer? = null

    /**
     * 缓存Fragment view
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The view is inflated with attachToRoot false because the framework attaches the returned
     * view itself.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater!!.inflate(getLayoutId(), container, false)
        }
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The dialog needs the host activity, which is available from this callback on.
        loadingDialog = LoadingDialog(activity, R.style.CommonLoadingDialog)
        if (useStatusBar()) {
            initStatusBar()
        }
        // These hooks run after the status bar is set up, and the view already exists, so
        // findCachedView works inside them.
        initViews()
        initData()
        initListeners()
    }

    /**
     * 初始化StatusBar
     */
    protected open fun initStatusBar() {
        statusBarManager = ImmersionBar.with(activity!!)
        statusBarManager?.init()
    }

    protected fun showToast(text: String) {
        ToastUtils.showToast(activity, text)
    }

    protected fun showToast(resId: Int) {
        ToastUtils.showToast(activity, resId)
    }

    protected fun showLoadingDialog() {
        loadingDialog?.show()
    }

    protected fun dismissLoadingDialog() {
        Logger.debug("BaseActivity:dismissLoadingDialog:")
        if (loadingDialog != null) {
            // Dismiss is called only while the dialog is showing.
            if (loadingDialog!!.isShowing) loadingDialog?.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.with(activity).destroy()
    }

    /**
     * 监听软键盘弹出
     */
    fun watchKeyboardState() {
        // The task starts at once and repeats every 1 ms on the timer's own thread.
        keyboardTimer = Timer()
        keyboardTimer?.schedule(object : TimerTask() {
            override fun run() {
                // Ticks for a detached or finishing activity return early, but the timer keeps
                // running until onPause cancels it.
                if (activity == null || activity.isFinishing)
                    return
                val window = activity.window
                val decorView = window.decorView
                val contentView = decorView.findViewById<View>(Window.ID_ANDROID_CONTENT)!!
                var isShown = false

                val visibleFrame = Rect()
                try {
                    //Android系统提供了android.graphics.Rect类封装操作的矩形区域对象
                    contentView.getWindowVisibleDisplayFrame(visibleFrame)
                } catch (e: Exception) {
                    // If the visible frame cannot be read, the error is logged and this tick is
                    // skipped.
                    Logger.errorWithTag("nan", ":[java.lang.NullPointerException: Attempt to read from field 'android.graphics.Rect android.view.View AttachInfo.mVisibleInsets' on a null object reference]")
                    // No frame to measure this tick; the keyboard state stays as it was.
                    return
                }

                //contentView真实高度
                val screenHeight = contentView.bottom
                val dm = contentView.resources.displayMetrics
                // For example, with contentView.bottom at 1920 and visibleFrame.bottom at 1100,
                // the height is 820 px; at density 3 the 100 dp threshold is 300 px, so the
                // keyboard counts as shown.
                val softKeyboardHeight = screenHeight - visibleFrame.bottom
                if (softKeyboardHeight > 100f * dm.density) isShown = true
                if (keyboardVisible != isShown) {
                    // An event is posted only when the state changes, and it carries the raw pixel
                    // gap.
                    EventBus.getInstance().post(EventBus.EventType.ON_KEYBOARD_STATE_CHANGE, softKeyboardHeight)
                    keyboardVisible = isShown
                }
            }
        }, 0, 1)
    }

    override fun onResume() {
        super.onResume()
        // The page name is the runtime subclass's simple name, which matches the name passed to
        // onPageEnd.
        StatService.onPageStart(activity, javaClass.simpleName)
    }

    override fun onPause() {
        // Polling stops before the fragment pauses.
        keyboardTimer?.cancel()
        keyboardTimer = null
        super.onPause()
        StatService.onPageEnd(activity, javaClass.simpleName)
    }

    /**
     * This always returns true, so initStatusBar runs every time.
     */
    private fun useStatusBar(): Boolean {
        return true
    }

    abstract fun initViews()

    abstract fun initData()

    abstract fun initListeners()

    /**
     * The map is created on first use. If there is no view yet, it returns null and stores
     * nothing.
     */
    open fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!!.get(viewId)
        if (view == null) {
            view = getView() ?: return null
            // An id that is not found is stored as null, so the next call looks it up again.
            view = view.findViewById(viewId)
            viewCache!!.put(viewId, view)
        }

        return view
    }

    open fun clearViewCache() {
        if (viewCache != null)
            viewCache!!.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views from the old hierarchy are removed when the view is destroyed.
        clearViewCache()
    }
}
