/*
 * Collects the phone number for registration and asks the server to send a code. A number must be
 * 11 digits starting with 1 before it is submitted. It is stored in "need_send_phone" before the
 * request, so the code step can read it, and cleared again if the request fails. A number equal to
 * the stored one is not requested again; a dialog is shown instead. Success posts 1.
 */
package com.quateno.lubo.ui.fragment

import android.view.View
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.quateno.lubo.R
import com.quateno.lubo.bean.HttpResult
import com.quateno.lubo.dialog.PermissionDialog
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.sync.schedulers.SchedulerTransformers
import com.quateno.lubo.ui.mvp.BaseFragment
import com.quateno.lubo.util.EventBus
import com.quateno.lubo.util.SpUtils
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_register_phone.*
import java.util.regex.Pattern

class RegisterPhoneFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_register_phone
    }

    override fun initData() {
        // A new registration starts with no number sent
        SpUtils.put(activity, "need_send_phone", "")
    }

    override fun initListeners() {
    }

    override fun initViews() {
        // The pattern is anchored at both ends, so only "1" followed by exactly ten digits passes;
        // 12 digits fail.
        val pattern = Pattern.compile("^1[0-9]{10}$")
        sendVerCode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val matcher = pattern.matcher(registerPhone.text)
                // Checked first so that an empty field gets its own message rather than the format
                // error.
                if (registerPhone.text.length == 0) {
                    showToast("请输入手机号码")
                    return
                }
                if (!matcher.find()) {
                    showToast( "手机号码格式错误")
                    return
                }

                submitPhone( registerPhone.text.toString())
            }
        })
    }

    /**
     * Only closes the dialog; confirming takes no other action.
     */
    class DismissListener: PermissionDialog.ConfirmCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            dialog.dismiss()
        }

    }

    private fun submitPhone(phone: String){
        // A match means this number was already accepted, or its request is still pending. For
        // example, it stays stored after returning from the code step by any way other than its
        // back button, which is what clears it.
        if (SpUtils.get(activity, "need_send_phone", "")==phone){
            PermissionDialog(activity).showConfirmDialog(R.string.dialog_phone_exist, DismissListener())
        }else{
            SpUtils.put(activity, "need_send_phone", phone)
            RetrofitClient.getApiService().getRegisterCode(phone)
                .compose(SchedulerTransformers.ioMainTransformer())
                .subscribe(object : RetrofitClient.ResultObserver<String>() {
                    override fun onSuccess(result: String) {
                        EventBus.getInstance().post(EventBus.EventType.REGISTER_MODEL_CHANGE, 1)
                    }

                    override fun onFail(result: HttpResult<String>) {
                        super.onFail(result)
                        // Clearing lets the same number be submitted again after a failed request.
                        SpUtils.put(activity, "need_send_phone", "")
                        showToast( result.info)
                    }

                    override fun onSubscribe(d: Disposable) {
                    }
                })
        }
    }
}
