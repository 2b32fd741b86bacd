/*
 * Lets a logged-in user change their password. initView registers the activity on ActivityStack
 * and wires the button. attemptChangePassword checks the three fields in order, stops at the first
 * failure with focus on that field, then sends MD5 digests of the old and new password to the
 * server. On success every stacked activity is finished, the stored login flag is cleared and a
 * change-password event is posted.
 */
package com.quateno.lubo.ui.activity

import com.cydario.Logger
import com.quateno.lubo.R
import com.quateno.lubo.bean.HttpResult
import com.quateno.lubo.manager.ActivityStack
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.sync.schedulers.SchedulerTransformers
import com.quateno.lubo.ui.mvp.BaseActivity
import com.quateno.lubo.util.EventBus
import com.quateno.lubo.util.MD5
import com.quateno.lubo.util.PasswordValidator
import com.quateno.lubo.util.SpUtils
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_change_pwd.*

class ChangePwdActivity : BaseActivity(){

    override fun getLayoutId(): Int = R.layout.activity_change_pwd



    override fun initToolbar() {
        super.initToolbar()
        getStatusBar()?.titleBar(toolbar)?.init()
    }

    override fun initView() {
        // Pushing onto ActivityStack lets finishAll close this screen together with the others
        // after a successful change.
        ActivityStack.getInstance().push(this)
        btn_change_pwd.setOnClickListener { attemptChangePassword() }
        tv_title?.text = "修改密码"
        iv_back.setOnClickListener { finish() }
    }
    private fun attemptChangePassword() {

        val oldPwdStr = change_old_pwd.text.toString()
        val newPwdStr = change_new_pwd.text.toString()
        val newPwdAgainStr = change_again_new_pwd.text.toString()

        // 检查原始密码是否为空.
        if (oldPwdStr.isEmpty()) {
            change_old_pwd.requestFocus()
            showMessage("请输入原始密码")
            return
        }
        // 检查新密码是否为空.
        if (newPwdStr.isEmpty()) {
            change_new_pwd.requestFocus()
            showMessage("请输入新密码")
            return
        }
        // 验证密码长度是否合理
        if (PasswordValidator().isLengthInvalid(newPwdStr)) {
            change_new_pwd.requestFocus()
            showMessageById(R.string.translate_password_length_hint)
            return
        }
        // 检查是否为空.
        if (newPwdAgainStr.isEmpty()) {
            change_again_new_pwd.requestFocus()
            showMessage("请再次输入新密码")
            return
        }
        // 验证两次密码是否一致.
        if (newPwdStr != newPwdAgainStr) {
            change_again_new_pwd.requestFocus()
            showMessage("两次新密码不一致")
            return
        }

        showLoading()
        val apiService = RetrofitClient.getTokenApiService()
        // The request carries MD5.encrypt of each password rather than the typed text.
        val oldPwd = MD5.encrypt(oldPwdStr)
        val newPwd = MD5.encrypt(newPwdStr)
        val modifyPassword = apiService.modifyPassword(oldPwd, newPwd)
        modifyPassword.compose(SchedulerTransformers.ioMainTransformer())
                .subscribe(object : RetrofitClient.ResultObserver<String>() {
                    override fun onSuccess(result: String) {
                        Logger.errorWithTag("nan","onSuccess :[${result}]")
                        dismissLoading()
                        showMessage("密码修改成功")
                        // Closes every activity on the stack first, then clears the login flag and
                        // notifies listeners with false.
                        ActivityStack.getInstance().finishAll()
                        SpUtils.put(this@ChangePwdActivity, "is_login", false)
                        EventBus.getInstance().post(EventBus.EventType.ON_KEY_CHANGE_PWD,false)

                    }

                    // The Disposable is not kept, so leaving the screen does not cancel the
                    // request.
                    override fun onSubscribe(d: Disposable) {

                    }

                    // Hides the loading indicator and shows the server's info text. The fields
                    // keep their contents so the user can retry.
                    override fun onFail(result: HttpResult<String>) {
                        dismissLoading()
                        showMessage(result.info)
                    }
                })
    }

}
