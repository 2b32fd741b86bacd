/*
 * Drives the verification-code step of registration. The phone number is never typed here; each
 * click reads it from the "need_send_phone" preference that the phone step fills. Becoming visible
 * starts a 60-second countdown that keeps the resend button disabled, and a successful resend
 * restarts it. Submitting checks the code against that number and posts 2 on success. The back
 * button stops the timer, clears the stored number and posts 0.
 */
package com.quateno.lubo.ui.fragment

import android.view.View
import com.quateno.lubo.R
import com.quateno.lubo.bean.HttpResult
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.sync.schedulers.SchedulerTransformers
import com.quateno.lubo.ui.mvp.BaseFragment
import com.quateno.lubo.util.EventBus
import com.quateno.lubo.util.SpUtils
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_register_code.*
import java.util.Timer
import java.util.TimerTask

class RegisterCodeFragment : BaseFragment() {
    /**
     * Each countdown replaces this timer; back and onDestroy cancel whichever timer it currently
     * holds.
     */
    var timer: Timer = Timer()
    var phone: String = ""
    override fun getLayoutId(): Int {
        return R.layout.fragment_register_code
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The countdown starts when the fragment is reported visible, not when its views are
        // built.
        if (isVisibleToUser)startCountdownTask()
    }

    override fun initData() {
    }

    override fun initListeners() {
    }

    override fun initViews() {
        // The button stays off until a countdown reaches zero.
        timeCountDown.isEnabled = false
        timeCountDown.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                phone = SpUtils.get(activity, "need_send_phone", "")
                requestVerCode()
            }
        })
        verCodeSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                phone = SpUtils.get(activity, "need_send_phone", "")
                RetrofitClient.getApiService().checkRegVerCode(phone, registerVerCode.text.toString())
                    .compose(SchedulerTransformers.ioMainTransformer())
                    .subscribe(object : RetrofitClient.ResultObserver<String>() {
                        override fun onSuccess(result: String) {
                            EventBus.getInstance().post(EventBus.EventType.REGISTER_MODEL_CHANGE, 2)
                        }

                        override fun onFail(result: HttpResult<String>) {
                            super.onFail(result)
                            showToast(result.info)
                        }

                        override fun onSubscribe(d: Disposable) {
                        }
                    })
            }
        })
        goBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                timer.cancel()
                // Back to the number page: the same number may be sent again
                SpUtils.put(activity, "need_send_phone", "")
                EventBus.getInstance().post(EventBus.EventType.REGISTER_MODEL_CHANGE, 0)
            }
        })
    }

    /**
     * Each call makes a new Timer with its own counter of 60. The task runs at once and then every
     * 1000 ms, so the first tick already shows 59. The sixtieth tick, about 59 s later, shows 0,
     * swaps in the retry text, re-enables the button and cancels the timer.
     */
    private fun startCountdownTask() {
        //倒计时
        var secondsLeft = 60
        timer = Timer()
        timer.schedule(object : TimerTask() {
            // The TimerTask runs on the timer's background thread, so both view updates go through
            // runOnUiThread.
            override fun run() {
                secondsLeft--
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        timeCountDown.text = secondsLeft.toString()
                        timeCountDown.isEnabled = false
                    }
                })
                if (secondsLeft <= 0) {

                    activity.runOnUiThread(object : Runnable {
                        override fun run() {
                            timeCountDown.text = activity.resources.getString(R.string.translate_get_ver_code_again)
                            timeCountDown.isEnabled = true
                        }
                    })
                    timer.cancel()
                }
            }
        }, 0, 1000)
    }

    private fun requestVerCode(){
        RetrofitClient.getApiService().getRegisterCode(phone)
            .compose(SchedulerTransformers.ioMainTransformer())
            .subscribe(object : RetrofitClient.ResultObserver<String>() {
                override fun onSuccess(result: String) {
                    // The countdown restarts only after the server accepts the request; a failure
                    // leaves the button enabled for another try.
                    startCountdownTask()
                }

                override fun onFail(result: HttpResult<String>) {
                    super.onFail(result)
                    showToast(result.info)
                }

                override fun onSubscribe(d: Disposable) {
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops ticks that would otherwise touch views after the fragment is gone.
        timer.cancel()
    }
}
