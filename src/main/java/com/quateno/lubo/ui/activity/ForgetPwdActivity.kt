/*
 * Runs a password reset screen: a phone number is checked locally, a verification code is
 * requested, and a 60 second countdown then locks the request button. The code and phone are
 * checked by the server, and on success the send-code panel gives way to the reset panel. The new
 * password is validated, hashed with MD5 and sent together with the phone number, and the activity
 * finishes once that response arrives empty. The countdown subscription in timerDisposable is
 * shared by startCountdown, showResetPanel and onDestroy.
 */
package com.quateno.lubo.ui.activity

import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cydario.Logger
import com.quateno.lubo.R
import com.quateno.lubo.bean.HttpResult
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.sync.schedulers.SchedulerTransformers
import com.quateno.lubo.ui.mvp.BaseActivity
import com.quateno.lubo.util.MD5
import com.quateno.lubo.util.PasswordValidator
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class ForgetPwdActivity : BaseActivity() {

    /**
     * Countdown subscription. It is set by startCountdown and disposed when the reset panel
     * appears or the activity is destroyed.
     */
    private var timerDisposable: Disposable? = null

    override fun setupListeners() {

        // The next button checks the code, and the confirm button submits the new password from
        // the second panel.
        findViewById<Button>(R.id.btn_forget_next_forget).setOnClickListener { verifyCode() }
        findViewById<ImageView>(R.id.iv_login_back).setOnClickListener { finish() }
        findViewById<Button>(R.id.btn_get_verify_code_forget).setOnClickListener { requestVerifyCode() }

        findViewById<Button>(R.id.btn_forget_confirm).setOnClickListener {
            submitNewPassword()
        }
    }

    private fun verifyCode() {
        val phoneTv = findViewById<EditText>(R.id.loginPhone_forget)
        // The input is trimmed, so surrounding spaces do not break the format check below.
        val phone = phoneTv.text.trim().toString()

        val codeTv = findViewById<EditText>(R.id.loginCode_forget)
        val code = codeTv.text.trim().toString()

        if (TextUtils.isEmpty(phone)) {
            showToast("请填写手机号")
            return
        }

        // The number must be exactly 11 digits starting with 1. For example, "13812345678" passes,
        // while "2381234567" or a 10 digit number fails.
        if (!Pattern.matches("^1[0-9]{10}$", phone)) {
            // The field is made focusable before requestFocus so that focus can actually move to
            // it.
            findViewById<EditText>(R.id.loginPhone_forget).isFocusable = true
            findViewById<EditText>(R.id.loginPhone_forget).isFocusableInTouchMode = true
            findViewById<EditText>(R.id.loginPhone_forget).requestFocus()
            showToast("手机号码格式错误")
            return
        }

        if (TextUtils.isEmpty(code)) {
            showToast("请填写验证码")
            return
        }

        showLoading()
        RetrofitClient.getApiService().checkForgetVerCode(phone, code)
                .compose(SchedulerTransformers.ioMainTransformer())
                .subscribe(object : RetrofitClient.ResultObserver<String>() {

                    override fun onSubscribe(disposable: Disposable) {}

                    // The returned string is ignored; reaching onSuccess is what moves the user to
                    // the reset panel.
                    override fun onSuccess(result: String) {
                        hideLoading()
                        showResetPanel();
                    }

                    override fun onFail(result: HttpResult<String>) {
                        super.onFail(result)
                        hideLoading()
                        showToast(result.getInfo())
                    }
                })
    }

    private fun showResetPanel() {
        // Stops the countdown. Disposing does not run doOnComplete, so the button is not reset to
        // its resend state.
        timerDisposable?.dispose()

        findViewById<LinearLayout>(R.id.ll_send_code).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_send_code).animation = AnimationUtils.makeOutAnimation(this, false)

        // Only an animation is assigned to the reset panel here; its visibility is not changed in
        // this method.
        findViewById<LinearLayout>(R.id.ll_reset_pwd).animation = AnimationUtils.makeInAnimation(this, false)
    }

    /**
     * 更新新密码
     */
    private fun submitNewPassword() {
        val newPassword = findViewById<EditText>(R.id.password_forget).text.toString()
        val confirmPassword = findViewById<EditText>(R.id.confirmPassword_forget).text.toString()
        // The phone number typed in the first panel identifies the account whose password is
        // changed.
        val userNumber = findViewById<EditText>(R.id.loginPhone_forget).text.toString()
        if (newPassword.length == 0) {
            findViewById<EditText>(R.id.password_forget).requestFocus()
            // Errors in this panel go to the tv_different_forget text rather than to a toast.
            findViewById<TextView>(R.id.tv_different_forget).setText("请输入新密码")
            return
        }
        //验证密码等
        val passwordValidator = PasswordValidator()
        // A true result from validate is treated as a rejection and shows the length hint.
        if (passwordValidator.validate(newPassword)) {
            findViewById<EditText>(R.id.password_forget).requestFocus()
            findViewById<TextView>(R.id.tv_different_forget).setText(resources.getString(R.string.translate_password_length_hint))
            return
        }
        if (confirmPassword.length == 0) {
            findViewById<EditText>(R.id.confirmPassword_forget).requestFocus()
            findViewById<TextView>(R.id.tv_different_forget).setText("请再次输入新密码")
            return
        }
        // Checked last, so the user sees the empty-field messages before a mismatch.
        if (newPassword != confirmPassword) {
            findViewById<TextView>(R.id.tv_different_forget).setText("两次新密码不一致")
            return
        }

        showLoading()

        // The confirm value equals the new password at this point. Only its MD5 hash is sent,
        // through the token API service rather than the plain one.
        RetrofitClient.getTokenApiService().updatePassword(userNumber, MD5.encrypt(confirmPassword))
                .compose(SchedulerTransformers.ioMainTransformer())
                .subscribe(object : RetrofitClient.ResultObserver<String>() {
                    override fun onSubscribe(disposable: Disposable) {}

                    // Completion is handled in onEmpty; this callback does nothing.
                    override fun onSuccess(result: String) {}

                    override fun onEmpty() {
                        hideLoading()
                        Logger.errorWithTag("nan", ":[重写的方法]")
                        showToast("密码修改成功")
                        finish()
                    }

                    // Unlike the other observers in this screen, this one does not call
                    // super.onFail.
                    override fun onFail(result: HttpResult<String>) {
                        hideLoading()
                        showToast(result.getInfo())
                    }
                })
    }

    private fun requestVerifyCode() {
        val phone = findViewById<EditText>(R.id.loginPhone_forget).text.toString()
        if (TextUtils.isEmpty(phone)) {
            showToast("请填写手机号")
            return
        }
        if (!Pattern.matches("^1[0-9]{10}$", phone)) {
            findViewById<EditText>(R.id.loginPhone_forget).isFocusable = true
            findViewById<EditText>(R.id.loginPhone_forget).isFocusableInTouchMode = true
            findViewById<EditText>(R.id.loginPhone_forget).requestFocus()
            showToast("手机号码格式错误")
            return
        }

        showLoading()

        RetrofitClient.getApiService().getForgetCode(phone)
                .compose(SchedulerTransformers.ioMainTransformer())
                .subscribe(object : RetrofitClient.ResultObserver<String>() {

                    override fun onSubscribe(disposable: Disposable) {}

                    override fun onSuccess(result: String) {
                        hideLoading()
                        // The countdown starts only after the server accepts the code request.
                        startCountdown()
                    }

                    override fun onFail(result: HttpResult<String>) {
                        super.onFail(result)
                        hideLoading()
                        showToast(result.getInfo())
                    }
                })
    }

    private fun startCountdown() {
        // intervalRange emits 0 through 59, the first at once and the rest one second apart. The
        // map turns these into 60 down to 1 and completes after the last tick, roughly 59 seconds
        // after the first.
        timerDisposable =
                Flowable.intervalRange(0, 60, 0, 1, TimeUnit.SECONDS)
                        .map(RemainingSeconds)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext { remaining ->
                            Logger.debug("LoginActivity:onClick:Flowable.intervalRange: $remaining")
                            // The button is disabled on every tick, which blocks repeat code
                            // requests while counting.
                            findViewById<Button>(R.id.btn_get_verify_code_forget).isEnabled = false
                            findViewById<Button>(R.id.btn_get_verify_code_forget).setTextColor(resources.getColor(R.color.colorNormal))
                            findViewById<Button>(R.id.btn_get_verify_code_forget).text = getString(R.string.time_remain, remaining)
                        }
                        .doOnComplete {
                            // After the final tick the button is re-enabled and labelled for
                            // resending.
                            findViewById<Button>(R.id.btn_get_verify_code_forget).setText(R.string.resend_verify_code)
                            findViewById<Button>(R.id.btn_get_verify_code_forget).setEnabled(true)
                            findViewById<Button>(R.id.btn_get_verify_code_forget).setTextColor(resources.getColor(R.color.color_3475BB))
                        }
                        .subscribe()
    }

    /**
     * Turns a tick index into the seconds left; for example, tick 0 gives 60 and tick 59 gives 1.
     */
    private object RemainingSeconds : Function<Long, Long> {
        override fun apply(it: Long): Long {
            return 60 - it
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here stops ticks from updating the button views after the activity is
        // destroyed.
        if (timerDisposable != null) timerDisposable!!.dispose()
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_forget_pwd
    }
}
