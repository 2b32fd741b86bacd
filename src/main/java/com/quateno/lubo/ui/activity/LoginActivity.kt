/*
 * Runs the login screen: the user enters a phone number and then either a password or a
 * verification code fetched from the server. Both paths check the phone and send the request
 * through RetrofitClient together with the stored "ip_app" value. They save the returned token and
 * call DataLoader.loadUserData. The screen then waits for "true" on the WAIT_LOAD_USER_DATA
 * stream, which it registered in initData, before it flags the login, sets the push alias and
 * leaves. Whether rl_loginCode is visible is the only state that selects the login mode, and
 * onDestroy releases every subscription kept in the fields.
 */
package com.quateno.lubo.ui.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cydario.Logger
import com.cydario.PushManager
import com.quateno.lubo.R
import com.quateno.lubo.bean.HttpResult
import com.quateno.lubo.bean.UserToken
import com.quateno.lubo.constant.ARouterConstant
import com.quateno.lubo.network.DataLoader
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.sync.schedulers.SchedulerTransformers
import com.quateno.lubo.ui.mvp.BaseActivity
import com.quateno.lubo.util.EventBus
import com.quateno.lubo.util.MD5
import com.quateno.lubo.util.SpUtils
import com.umeng.analytics.MobclickAgent
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_login.*
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

@Route(path = ARouterConstant.LOGIN, name = "登录界面")
class LoginActivity : BaseActivity() {
    private var loadUserDataDisposable: Disposable? = null
    /**
     * Disposing the running 60-second countdown also restores the resend button through its
     * doFinally.
     */
    private var countdownDisposable: Disposable? = null
    /**
     * Every network subscription is added here in onSubscribe, so onDestroy cancels any request
     * still in flight.
     */
    private val requestDisposables = CompositeDisposable()
    override fun getLayoutId() = R.layout.activity_login

    override fun initData() {
        ARouter.getInstance().inject(this)
        Logger.errorWithTag("nan", "startStatus:[$startStatus]")
        // inject has already copied the "start_status" extra. Unless that value is 1, the extra is
        // read again with -1 as the default, so a launch without the extra ends at -1 rather than
        // 0.
        if (startStatus != 1) {
            startStatus = intent.getIntExtra("start_status", -1)
        } else {
            showToast("登录已过期，请重新登录")
        }
        loadUserData = EventBus.getInstance().register(EventBus.EventType.WAIT_LOAD_USER_DATA)
        // Only the value "true" completes the login; any other value just hides the loading
        // indicator that login leaves showing on success.
        loadUserDataDisposable = loadUserData.subscribe {
            when (it) {
                "true" -> {
                    PushManager.setAlias(
                        this@LoginActivity,
                        1,
                        loginPhone.text.trim().toString())
                    // 标记已登录
                    SpUtils.put(this@LoginActivity, "is_login", true)
                    // When this is the only activity in its task it starts SplashActivity;
                    // otherwise it posts LOGIN_SUCCESS and closes.
                    if (isTaskRoot) {
                        val intent = Intent(this@LoginActivity, SplashActivity::class.java)
                        startActivity(intent)
                        finish()
                    } else {
                        runOnUiThread {
                            EventBus.getInstance()
                                .post(EventBus.EventType.LOGIN_SUCCESS, true)
                            finish()
                        }
                    }
                    MobclickAgent.onProfileSignIn(loginPhone.text.trim().toString())
                }
            }
            hideLoading()
        }
        setupClickListeners()
    }

    private fun setupClickListeners() {
        tv_goRegister.setOnClickListener {
            val intent = Intent()
            intent.setClass(this@LoginActivity, RegisterActivity::class.java)
            startActivity(intent)
        }
        // The visible input picks the mode: when the code row is shown the type is 1 (code login),
        // otherwise it is 0 (password login).
        btn_start_login.setOnClickListener { login(if (rl_loginCode.visibility == View.VISIBLE) 1 else 0) }
        tv_code_login.setOnClickListener {
            loginPwd.visibility = View.GONE
            rl_code_forget.visibility = View.GONE

            tv_pwd_login.visibility = View.VISIBLE
            rl_loginCode.visibility = View.VISIBLE
        }
        tv_pwd_login.setOnClickListener {
            loginPwd.visibility = View.VISIBLE
            rl_code_forget.visibility = View.VISIBLE

            tv_pwd_login.visibility = View.GONE
            rl_loginCode.visibility = View.GONE

            // Cancelling the countdown runs its doFinally, so the resend button is enabled again
            // when the user switches back.
            countdownDisposable?.dispose()
        }
        btn_get_verify_code.setOnClickListener { sendVerifyCode() }
        tv_forget_pwd.setOnClickListener { startActivity(Intent(this@LoginActivity, ForgetPwdActivity::class.java)) }
        iv_login_back.setOnClickListener { finish() }
    }

    private fun sendVerifyCode() {
        val cellphone = loginPhone.text.trim().toString()
        if (TextUtils.isEmpty(cellphone)) {
            showToast("请填写手机号")
            return
        }
        // The pattern accepts exactly 11 digits starting with 1: "12345678901" passes, while
        // "1234567890" (10 digits) fails.
        val phonePattern = "^1[0-9]{10}$"
        if (!Pattern.matches(phonePattern, cellphone)) {
            // Focusability is switched on before requestFocus, so the field can take focus even if
            // it had been made unfocusable.
            loginPhone.isFocusable = true
            loginPhone.isFocusableInTouchMode = true
            loginPhone.requestFocus()
            showToast("手机号码格式错误")
            return
        }
        showLoading()
        // On success only the countdown starts and the returned string is ignored; on failure the
        // server's info text is shown.
        RetrofitClient.getApiService().getForgetCode(cellphone)
            .compose(SchedulerTransformers.ioMainTransformer())
            .subscribe(object : RetrofitClient.ResultObserver<String>() {
                override fun onSuccess(result: String) {
                    hideLoading()
                    startCountdown()
                }

                override fun onFail(result: HttpResult<String>) {
                    super.onFail(result)
                    hideLoading()
                    showToast(result.info)
                }

                override fun onSubscribe(d: Disposable) { requestDisposables.add(d) }
            })
    }

    private fun startCountdown() {
        // intervalRange(0, 60, 0, 1s) emits 0..59, the first at once and then one per second.
        // Mapped to 60..1, the button shows 60 immediately and 1 about 59 seconds later.
        countdownDisposable = Flowable.intervalRange(0, 60, 0, 1, TimeUnit.SECONDS)
            .map { elapsed: Long -> 60 - elapsed }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { remaining: Long? ->
                Logger.debug("LoginActivity:onClick:Flowable.intervalRange: $remaining")
                btn_get_verify_code.isEnabled = false
                btn_get_verify_code.setTextColor(resources.getColor(R.color.colorNormal))
                btn_get_verify_code.text = getString(R.string.time_remain, remaining)
            }
            .doFinally {
                btn_get_verify_code.setText(R.string.resend_verify_code)
                btn_get_verify_code.isEnabled = true
                btn_get_verify_code.setTextColor(resources.getColor(R.color.color_3475BB))
            }
            .subscribe()
    }

    /**
     * A type of 1 logs in with the verification code and any other value logs in with the
     * password.
     */
    private fun login(type: Int) {
        val phone = loginPhone.text.trim().toString()
        val pwd = loginPwd.text.toString()
        if (TextUtils.isEmpty(phone)) {
            showToast("请填写手机号")
            return
        }
        val phonePattern = "^1[0-9]{10}$"
        if (!Pattern.matches(phonePattern, phone)) {
            loginPhone.requestFocus()
            showToast("手机号码格式错误")
            return
        }
        // This holds the stored "ip_app" value, or an empty string when none is stored, and is
        // sent with either request.
        val lastIp = SpUtils.get(this, "ip_app", "")
        val loginRequest: Observable<HttpResult<UserToken>>
        if (type != 1) {
            // ".+" needs at least one character that is not a line break. An empty field fails,
            // but "   " passes because the password is not trimmed.
            if (!Pattern.matches("^.+$", pwd)) {
                loginPwd.requestFocus()
                showToast("密码不能为空")
                return
            } else {
                // The password is sent as MD5.encrypt(pwd), while the code path below sends the
                // code unchanged.
                loginRequest =
                    RetrofitClient.getApiService().login(phone, MD5.encrypt(pwd), lastIp)
            }
        } else {
            // 登录
            val code = loginCode.text.trim().toString()
            if (TextUtils.isEmpty(code)) {
                loginCode.requestFocus()
                showToast("验证码不能为空")
                return
            } else {
                loginRequest = RetrofitClient.getApiService().loginByCode(phone, code, lastIp)
            }
        }

        showLoading()
        // The loading indicator is not hidden in onSuccess; on that path hideLoading runs only in
        // the WAIT_LOAD_USER_DATA subscriber in initData.
        loginRequest
            .compose(SchedulerTransformers.ioMainTransformer())
            .subscribe(object : RetrofitClient.ResultObserver<UserToken>() {
                override fun onSuccess(result: UserToken) {
                    this@LoginActivity.userToken = result
                    // A null or empty token is not stored, so any ACCESS_TOKEN saved earlier stays
                    // in place.
                    if (!TextUtils.isEmpty(this@LoginActivity.userToken?.token)) {
                        SpUtils.put(
                            this@LoginActivity,
                            "ACCESS_TOKEN",
                            this@LoginActivity.userToken?.token
                        )
                    }
                    DataLoader.loadUserData()
                }

                override fun onFail(result: HttpResult<UserToken>) {
                    hideLoading()
                    val editText: EditText?
                    when (result.errorCode) {
                        1001, 1003 -> {
                            editText = loginPhone
                        }
                        1002 -> {
                            editText = loginPwd
                            loginPwd.text.clear()
                        }
                        else -> {
                            editText = null
                        }
                    }
                    editText?.requestFocus()
                    showError(result.info)
                }

                // onError shows a fixed message, unlike onFail, which shows the server's info
                // text.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                    showToast("登录失败")
                }

                override fun onSubscribe(d: Disposable) { requestDisposables.add(d) }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The stream is unregistered with the same instance registered in initData, and then all
        // three kinds of subscriptions are disposed.
        EventBus.getInstance()
            .unregister(EventBus.EventType.WAIT_LOAD_USER_DATA, loadUserData)
        loadUserDataDisposable?.dispose()
        countdownDisposable?.dispose()
        requestDisposables.dispose()
    }

    /**
     * ARouter injection fills this from the "start_status" extra, and initData treats 1 as an
     * expired login and shows a toast.
     */
    @JvmField
    @Autowired(name = "start_status")
    var startStatus = 0


    /**
     * Set only in login's onSuccess; it holds the last UserToken the server returned.
     */
    private var userToken: UserToken? = null

    private lateinit var loadUserData: Observable<String>
}
