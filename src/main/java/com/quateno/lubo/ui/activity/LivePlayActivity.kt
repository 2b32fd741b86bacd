/*
 * Drives a live lesson. initData sizes the player to 16:9 of the screen width, sets up the tabs
 * and the outgoing-message subscription, and then requests the room token. Only when the token
 * arrives does joinRoom give the SDK the container view, the token and the stored nickname, and
 * register this activity as its live and chat listener. Live callbacks switch the player overlay
 * between loading, live and stopped, and the back button leaves landscape before leaving the page.
 * The SDK's pause and resume follow the activity lifecycle, and onDestroy undoes the screen flag,
 * both subscriptions and the SDK.
 */
package com.quateno.lubo.ui.activity

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.preference.PreferenceManager
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import com.quateno.lubo.R
import com.quateno.lubo.adapter.FragmentsPagerAdapter
import com.quateno.lubo.bean.HtToken
import com.quateno.lubo.bean.HttpResult
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.sync.schedulers.SchedulerTransformers
import com.quateno.lubo.ui.fragment.LiveDescription
import com.quateno.lubo.ui.fragment.LiveIMFragment
import com.quateno.lubo.ui.mvp.BaseActivity
import com.quateno.lubo.ui.mvp.BaseFragment
import com.quateno.lubo.util.EventBus
import com.quateno.lubo.util.ScreenUtils
import com.quateno.lubo.widget.LivePlayerManager
import com.talkfun.sdk.HtSdk
import com.talkfun.sdk.event.HtDispatchChatMessageListener
import com.talkfun.sdk.event.LiveInListener
import com.talkfun.sdk.module.ChatEntity
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_live_play.*

/**
 * Live room of a course: fetches the room's token for roomId, joins the room with it, and shows
 * the course description and the room's chat in two tabs. Messages typed in the chat tab arrive
 * here as ON_KEY_SEND_MESSAGE and go to the room; the room's messages go back as
 * ON_KEY_LIVE_MESSAGE.
 */
class LivePlayActivity : BaseActivity(), LivePlayerManager.PlayerManagerListener, LiveInListener,
        HtDispatchChatMessageListener {

    override fun getLayoutId(): Int = R.layout.activity_live_play

    private var screenWidth = 0
    private var tokenDisposable: Disposable? = null
    private var sendMessageObservable: Observable<String>? = null
    private var sendMessageDisposable: Disposable? = null

    override fun initData() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        screenWidth = ScreenUtils.getScreenWidth(this)
        // For example, a 1080 px wide screen gives 1080 * 9 / 16 = 607 px, because integer
        // division drops the .5.
        livePlayerRoot.layoutParams.height = screenWidth * 9 / 16
        // Callers hand roomId as an Int (course sections) or a String (open courses).
        val roomId = intent.extras?.get("roomId")?.toString()?.toIntOrNull() ?: 0

        livePlayerManager.playerManagerListener = this
        livePlayerManager.showLoading()
        setupTabs()

        sendMessageObservable = EventBus.getInstance().register(EventBus.EventType.ON_KEY_SEND_MESSAGE)
        // Subscribed before the token arrives, so messages posted before the room is joined are
        // passed to the SDK too.
        sendMessageDisposable = sendMessageObservable?.subscribe { HtSdk.getInstance().sendChatMessage(it) }

        RetrofitClient.getTokenApiService()
                .getTalkFunToken(roomId)
                .compose(SchedulerTransformers.ioMainTransformer())
                .subscribe(object : RetrofitClient.ResultObserver<HtToken?>() {
                    override fun onSubscribe(d: Disposable) {
                        // Kept so onDestroy can dispose the request, which stops its callbacks and
                        // keeps joinRoom from running for a closed page.
                        tokenDisposable = d
                    }

                    override fun onSuccess(result: HtToken?) {
                        // A null result gives a null token, which is passed on unchanged.
                        joinRoom(result?.token)
                    }

                    override fun onFail(result: HttpResult<HtToken?>) {
                        // On failure the room is never joined, so the loading overlay is cleared
                        // and the server's message shown.
                        livePlayerManager.hiddenLoading()
                        showToast(result.info)
                    }
                })
    }

    private fun joinRoom(token: String?) {
        // The nickname comes from the default shared preferences under preference_user_name, and
        // is empty if it was never stored.
        val nickname = PreferenceManager.getDefaultSharedPreferences(this).getString("preference_user_name", "")
        // Both listeners are set before init, so the activity is registered before the SDK starts
        // reporting.
        HtSdk.getInstance().setLiveListener(this)
        HtSdk.getInstance().setHtDispatchChatMessageListener(this)
        HtSdk.getInstance().init(this, livePlayerContainer, token, nickname)
    }

    private fun setupTabs() {
        mTabLayout.addTab(getString(R.string.live_tab_description))
        mTabLayout.addTab(getString(R.string.live_tab_chat))
        mTabLayout.setupWithViewPager(live_viewpager)
        val fragments = arrayOf<BaseFragment>(LiveDescription(), LiveIMFragment())
        // With two pages, a limit of 1 keeps the neighbouring page alive, so the chat fragment is
        // not destroyed while the description tab is shown.
        live_viewpager.offscreenPageLimit = 1
        live_viewpager.adapter = FragmentsPagerAdapter(fragmentManager, fragments)
        live_viewpager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Swiping selects the matching tab, keeping tab and page in step.
                mTabLayout.getTabLayout().getTabAt(position)?.select()
            }
        })
    }

    override fun onLiveStart() {
        livePlayerManager.hiddenLoading()
        livePlayerManager.changeLiveStatus(true)
        livePlayerManager.setPlayStatus(true)
    }

    override fun onLiveStop() {
        livePlayerManager.changeLiveStatus(false)
        livePlayerManager.setPlayStatus(false)
    }

    override fun onInitFail(msg: String) {
        livePlayerManager.hiddenLoading()
        showToast(msg)
    }

    override fun receiveChatMessage(entity: ChatEntity) {
        EventBus.getInstance().post(EventBus.EventType.ON_KEY_LIVE_MESSAGE, entity)
    }

    override fun onLeftButtonClick() {
        // In landscape the back button only rotates to portrait; a second press, now in portrait,
        // finishes the page.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            finish()
        }
    }

    override fun onStartOrStopClick() {
        if (HtSdk.getInstance().isPlaying) HtSdk.getInstance().onPause() else HtSdk.getInstance().onResume()
        // The shown status is read back from the SDK after the toggle rather than assumed.
        livePlayerManager.setPlayStatus(HtSdk.getInstance().isPlaying)
    }

    /** In landscape the player fills the screen and the tabs are hidden; portrait is 16:9. */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        // New LayoutParams replace the old ones, and the portrait height reuses the width measured
        // in initData.
        livePlayerRoot.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                if (landscape) ViewGroup.LayoutParams.MATCH_PARENT else screenWidth * 9 / 16)
        mTabLayout.visibility = if (landscape) View.GONE else View.VISIBLE
        live_viewpager.visibility = if (landscape) View.GONE else View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        HtSdk.getInstance().onResume()
    }

    override fun onPause() {
        super.onPause()
        HtSdk.getInstance().onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        tokenDisposable?.dispose()
        // Disposing this subscription stops forwarding chat messages before the SDK is released
        // below.
        sendMessageDisposable?.dispose()
        EventBus.getInstance().unregister(EventBus.EventType.ON_KEY_SEND_MESSAGE, sendMessageObservable)
        HtSdk.getInstance().release()
    }
}
