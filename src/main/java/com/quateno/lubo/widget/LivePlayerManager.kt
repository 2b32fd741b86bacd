/*
 * A live-video overlay that lays a control layout over a black background and fades the controls
 * in or out when the view is tapped. A shown control bar hides itself after three seconds through
 * a Timer whose task moves back to the UI thread. It also runs a spinning loading drawable and
 * switches to an ended message when the stream stops. The full-screen button flips the Activity's
 * orientation, and two seconds later a Handler enables an orientation listener that returns
 * control to the sensor once the device turns far enough. The context must be an Activity, and
 * playerManagerListener must be set before the back or play buttons are tapped.
 */
package com.quateno.lubo.widget

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cydario.Logger
import com.quateno.lubo.R
import java.util.Timer
import java.util.TimerTask

class LivePlayerManager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs) {

    /**
     * Inflated without a parent, so init adds it as this layout's only child.
     */
    private var itemView: View = LayoutInflater.from(context).inflate(R.layout.item_live_play_manager, null, false)

    /**
     * Built lazily by showLoading and nulled by hiddenLoading, so each new show starts with a
     * fresh drawable.
     */
    private var loadingProgress: MaterialProgressDrawable? = null

    /**
     * Whether the controls are faded in; a tap reads it to choose between showing and hiding.
     */
    private var isShow: Boolean = false

    private var timer = Timer()

    var playerManagerListener: PlayerManagerListener? = null

    // Re-enables the orientation listener some time after a manual orientation change
    private val orientationHandler = object : Handler() {
        // Resetting to the sentinel makes the first reading after enable() the new reference
        // angle.
        override fun handleMessage(msg: Message) {
            startRotation = -2
            mOrientationListener?.enable()
        }
    }

    var mOrientationListener: OrientationEventListener? = null
    /**
     * -2 means no reference angle yet; it differs from the -1 that OrientationEventListener
     * reports when it cannot tell the orientation.
     */
    var startRotation: Int = -2

    init {
        itemView.setBackgroundColor(Color.BLACK)
        addView(itemView)

        initEvent()

        // Not enabled here; only the delayed handler message enables it, after the full-screen
        // button is used.
        mOrientationListener = object : OrientationEventListener(context) {
            override fun onOrientationChanged(orientation: Int) {
                if (startRotation == -2) {
                    startRotation = orientation
                }
                // The gap wraps around 360: start 350, now 20 gives 330, then 30, which is not
                // over 30, so nothing happens. Start 10, now 300 gives 290, then 70, which
                // triggers.
                var gap = Math.abs(startRotation - orientation)
                gap = if (gap > 180) 360 - gap else gap
                // Hands orientation back to the sensor and disables the listener, so it fires once
                // for each enable.
                if (gap > 30) {
                    (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
                    disable()
                }
            }
        }

    }

    private fun initEvent() {
        setOnClickListener {
            if (isShow) {
                hiddenControl()
            } else {
                showControl()
            }
        }
        findViewById<ImageButton>(R.id.playGoBack).setOnClickListener {
            playerManagerListener!!.onLeftButtonClick()
        }
        findViewById<ImageButton>(R.id.startOrStop).setOnClickListener {
            playerManagerListener!!.onStartOrStopClick()
        }
        // Requests the opposite of the current configuration. That locks the orientation until the
        // listener sees the device turn.
        findViewById<ImageButton>(R.id.goFullScreen).setOnClickListener {
            (context as Activity).requestedOrientation =
                    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            // The 2000 ms delay lets the rotation settle before the next angle becomes the
            // reference.
            orientationHandler.sendEmptyMessageDelayed(0, 2000)
        }
    }

    fun showLoading() {
        if (loadingProgress == null) {
            loadingProgress = MaterialProgressDrawable(context, findViewById<ImageView>(R.id.loading))
            loadingProgress?.alpha = 255
            loadingProgress?.showArrow(false)
        }
        // Already spinning, so it is not restarted.
        if (loadingProgress!!.isRunning)
            return
        loadingProgress?.setBackgroundColor(Color.parseColor("#7F000000"))
        loadingProgress?.setColorSchemeColors(Color.parseColor("#5371D1"))
        findViewById<ImageView>(R.id.loading).setImageDrawable(loadingProgress)
        loadingProgress?.start()
        findViewById<ImageView>(R.id.loading).visibility = View.VISIBLE
    }

    fun hiddenLoading() {
        // Does nothing unless the drawable exists and is running.
        if (loadingProgress == null || !loadingProgress!!.isRunning)
            return
        loadingProgress?.stop()
        findViewById<ImageView>(R.id.loading).setImageDrawable(null)
        findViewById<ImageView>(R.id.loading).visibility = View.GONE
        loadingProgress = null
    }

    private fun showControl() {
        // Fades the control bar and the play button together from transparent to opaque over 300
        // ms.
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 300
        animator.addUpdateListener { animation ->
            findViewById<RelativeLayout>(R.id.playControl).alpha = animation.animatedValue as Float
            findViewById<ImageButton>(R.id.startOrStop).alpha = animation.animatedValue as Float
        }
        animator.start()
        isShow = true
        // A cancelled Timer cannot be reused, so each show makes a new one that hiddenControl
        // cancels. The one it replaces is cancelled first, so its thread ends.
        timer.cancel()
        timer = Timer()
        // The task runs on the Timer's own thread, so hiddenControl is posted to the UI thread
        // after 3000 ms.
        timer.schedule(object : TimerTask() {
            override fun run() {
                Logger.errorWithTag("mTimer", "start")
                (context as Activity).runOnUiThread {
                    hiddenControl()
                }
            }
        }, 3000)
    }

    private fun hiddenControl() {
        Logger.errorWithTag("mTimer", "hiddenControl")
        val animator = ValueAnimator.ofFloat(1f, 0f)
        animator.duration = 300
        animator.addUpdateListener { animation ->
            findViewById<RelativeLayout>(R.id.playControl).alpha = animation.animatedValue as Float
            findViewById<ImageButton>(R.id.startOrStop).alpha = animation.animatedValue as Float
        }
        animator.start()
        isShow = false
        // Drops any pending auto-hide when the controls are hidden by a tap.
        timer.cancel()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The screen is gone: a pending re-enable is dropped and the orientation sensor let go.
        orientationHandler.removeCallbacksAndMessages(null)
        mOrientationListener?.disable()
    }

    fun setGoFullScreenImage(resId: Int) {
        findViewById<ImageButton>(R.id.goFullScreen).setImageResource(resId)
    }

    /**
     * 设置按钮样式
     */
    fun setPlayStatus(isPlay: Boolean) {
        // While playing the button shows the stop icon; while paused it shows the start icon.
        if (isPlay) {
            findViewById<ImageButton>(R.id.startOrStop).setImageResource(R.mipmap.al_play_stop)
        } else {
            findViewById<ImageButton>(R.id.startOrStop).setImageResource(R.mipmap.al_play_start)
        }
    }

    /**
     * Posts to the UI thread, so it may be called from any thread. When the stream has ended, the
     * loading view is reused to show a static playback image over black.
     */
    fun changeLiveStatus(isPlay: Boolean) {
        (context as Activity).runOnUiThread {
            if (isPlay) {
                findViewById<TextView>(R.id.liveStatusShow).text = ""
                itemView.setBackgroundColor(Color.TRANSPARENT)
                findViewById<ImageView>(R.id.loading).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.loading).visibility = View.VISIBLE
                findViewById<TextView>(R.id.liveStatusShow).text =
                        context.resources.getString(R.string.translate_live_status_end)
                itemView.setBackgroundColor(Color.BLACK)
                findViewById<ImageView>(R.id.loading).setImageResource(R.mipmap.ic_playback)
            }
        }
    }

    /**
     * Callbacks for the back and play/pause buttons; they are called through a non-null assertion.
     */
    interface PlayerManagerListener {
        /**
         * 左侧返回按钮点击监听
         */
        fun onLeftButtonClick()

        /**
         * 播放和暂停按钮监听
         */
        fun onStartOrStopClick()
    }
}
