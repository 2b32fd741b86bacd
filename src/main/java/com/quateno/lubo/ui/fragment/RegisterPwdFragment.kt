/*
 * Checks the password typed twice and, when it passes, registers the phone number saved earlier
 * together with the password's MD5 hex digest. The checks run in order and stop at the first
 * failure with a toast: empty, then length by PasswordValidator, then a mismatch between the two
 * fields. The request runs on the io scheduler and answers on the main thread. The loading dialog
 * shown before it is dismissed in both onSuccess and onFail.
 */
package com.quateno.lubo.ui.fragment

import com.quateno.lubo.R
import com.quateno.lubo.bean.HttpResult
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.sync.schedulers.SchedulerTransformers
import com.quateno.lubo.ui.mvp.BaseFragment
import com.quateno.lubo.util.EventBus
import com.quateno.lubo.util.MD5
import com.quateno.lubo.util.PasswordValidator
import com.quateno.lubo.util.SpUtils
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_register_pwd.*

/**
 * 注册第三步：为验证过的手机号设置密码，成功后关闭注册界面回到登录。
 */
class RegisterPwdFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_register_pwd

    override fun initData() {
    }

    override fun initListeners() {
    }

    override fun initViews() {
        registerSubmit.setOnClickListener { submitPassword() }
    }

    private fun submitPassword() {
        // Only the first field is checked for emptiness; an empty second field then fails the
        // match check.
        val pwd = registerPwd.text.toString()
        if (pwd.isEmpty()) {
            showToast("请输入密码")
            return
        }
        if (PasswordValidator().isLengthInvalid(pwd)) {
            showToast(R.string.translate_password_length_hint)
            return
        }
        if (pwd != registerPwdAgain.text.toString()) {
            showToast("两次密码不一致")
            return
        }
        // An earlier step stores the number under this key. If nothing is stored, the empty
        // default is still sent to the server.
        val phone = SpUtils.get(activity, "need_send_phone", "")
        showLoadingDialog()
        // Only the digest leaves the device, never the typed text.
        RetrofitClient.getApiService().register(phone, MD5.encrypt(pwd))
            .compose(SchedulerTransformers.ioMainTransformer())
            .subscribe(object : RetrofitClient.ResultObserver<String?>() {
                override fun onSuccess(result: String?) {
                    dismissLoadingDialog()
                    showToast("注册成功")
                    // Nothing in this fragment closes the screen; it only posts
                    // REGISTER_MODEL_CHANGE with -1 to whatever has registered for that tag.
                    EventBus.getInstance().post(EventBus.EventType.REGISTER_MODEL_CHANGE, -1)
                }

                override fun onFail(result: HttpResult<String?>) {
                    // The base handling runs first, then the dialog is closed and the server's
                    // info text is toasted.
                    super.onFail(result)
                    dismissLoadingDialog()
                    showToast(result.info)
                }

                override fun onSubscribe(d: Disposable) {
                }
            })
    }
}
