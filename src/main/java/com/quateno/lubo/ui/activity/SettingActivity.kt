/*
 * Hosts either a personal-profile screen or a system-settings screen, picked by the intent's data
 * string, and fetches an IP value once if none is stored yet. The profile screen copies
 * SharedPreferences values into summaries. Any change marks it dirty, and it uploads all six
 * profile fields to the server only when it is destroyed after a change. The system screen handles
 * four taps: version, logout, cache clearing and password change. Logout reads the stored IP and
 * push identifiers before it wipes both preference stores and the course table, then restarts at
 * SplashActivity in a fresh task.
 */
package com.quateno.lubo.ui.activity

import android.Manifest
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import android.preference.PreferenceScreen
import android.util.Log
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.cydario.Logger
import com.cydario.PushManager
import com.quateno.lubo.MyApplication
import com.quateno.lubo.R
import com.quateno.lubo.bean.HttpResult
import com.quateno.lubo.bean.IPBean
import com.quateno.lubo.constant.UmengConstant
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.dialog.PermissionDialog
import com.quateno.lubo.manager.ActivityStack
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.sync.schedulers.SchedulerTransformers
import com.quateno.lubo.ui.mvp.BaseActivity
import com.quateno.lubo.util.CacheUtils
import com.quateno.lubo.util.EventBus
import com.quateno.lubo.util.EventBus.Event.LOGIN_SUCCESS
import com.quateno.lubo.util.SP
import com.quateno.lubo.util.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_setting.*

/**
 * @ClassName:       SettingActivity
 * @Description:     个人资料和系统设置
 */
class SettingActivity : BaseActivity() {

    override fun initToolbar() {
        super.initToolbar()
        // Does nothing when immersionBar is null; otherwise it fits the bar's title-bar spacing to
        // the toolbar.
        immersionBar?.titleBar(toolbar)?.init()
    }

    override fun setupContent() {
        ActivityStack.getInstance().push(this)
        //判断页面显示
        val route = intent.dataString
        // The whole data string must equal "personal" or "system" exactly; any other value, or
        // null, leaves the container empty and the title unset.
        if (route == "personal") {
            tv_title?.text = "个人资料"
            fragmentManager.beginTransaction()
                    .replace(R.id.settingContent, PersonalFragment())
                    .commit()
        } else if (route == "system") {
            tv_title?.text = "系统设置"
            fragmentManager.beginTransaction()
                    .replace(R.id.settingContent, SystemFragment())
                    .commit()
        }

        iv_back.setOnClickListener {
            dismissLoading()
            finish()
        }
        // The fetch runs only while nothing is stored under "ip_app". After one successful save,
        // later visits skip it; a failure leaves the value empty, so the next visit tries again.
        if ("" == SP.get(this, "ip_app", "")) {
            fetchIp()
        }
    }

    /**
     * 获取ip
     */
    private fun fetchIp(): Unit {
        RetrofitClient.getIpApiService().getIp()
                .compose(SchedulerTransformers.ioMainTransformer())
                .subscribe(object : Observer<IPBean> {
                    override fun onNext(t: IPBean) {
                        Logger.errorWithTag("nan", "onNext:[" + t + "]")
                        // Only a response with isSuccess stores its data. A failed response, or
                        // onError, leaves "ip_app" empty, and that is the value requestLogout
                        // later sends.
                        if (t.isSuccess) {
                            SP.put(this@SettingActivity, "ip_app", t.data)
                        }
                    }

                    override fun onComplete() {
                        Logger.errorWithTag("nan", "onComplete:[onComplete]")
                    }

                    override fun onSubscribe(d: Disposable) {
                        Logger.errorWithTag("nan", "onSubscribe:[" + d + "]")
                    }

                    override fun onError(e: Throwable) {
                        Logger.errorWithTag("nan", "onError:[" + e + "]")
                    }
                })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    /**
     * 個人信息
     */
    class PersonalFragment : PreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Summaries are filled straight from the default preferences, so current values show
            // before any edit.
            addPreferencesFromResource(R.xml.preference_personal)
            MobclickAgent.onEvent(activity, UmengConstant.CLICK_MY_PERSONAL_DATA)
            val sp = PreferenceManager.getDefaultSharedPreferences(activity)
            updateSummaries(sp)
        }

        override fun onResume() {
            super.onResume()
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
            // The listener is registered here and removed only in onDestroy, so changes made while
            // paused still refresh the summaries and mark the profile dirty.
            sharedPreferences.registerOnSharedPreferenceChangeListener(this)
        }

        /**
         * Set by any preference change; onDestroy checks it to decide whether to upload the
         * profile.
         */
        private var dataChanged = false

        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
            // Only a name change posts LOGIN_SUCCESS with true, so subscribers to that event are
            // notified; other keys only refresh summaries.
            if (key == "preference_user_name") {
                //用户名改变时发送登录成功事件
                EventBus.getInstance().post(LOGIN_SUCCESS, true)
            }
            updateSummaries(sharedPreferences)
            // Every key counts, including ones not shown on this screen, so any write to the
            // default preferences triggers an upload later.
            dataChanged = true
        }

        private fun updateSummaries(sharedPreferences: SharedPreferences) {
            // findPreference results are used without a null check, so each of these six keys must
            // exist in preference_personal.
            findPreference("preference_user_name").summary =
                    sharedPreferences.getString("preference_user_name", "")
            // Sex is stored as a string code. Exactly "1" shows 男; any other value, including ""
            // for a missing key, shows 女.
            if (sharedPreferences.getString("preference_user_sex", "") == "1") {
                findPreference("preference_user_sex").summary = "男"
            } else {
                findPreference("preference_user_sex").summary = "女"
            }
            findPreference("preference_user_id").summary =
                    sharedPreferences.getString("preference_user_id", "")
            findPreference("preference_user_address").summary =
                    sharedPreferences.getString("preference_user_address", "")
            findPreference("preference_user_sos_name").summary =
                    sharedPreferences.getString("preference_user_sos_name", "")
            findPreference("preference_user_sos_phone").summary =
                    sharedPreferences.getString("preference_user_sos_phone", "")
        }

        override fun onDestroy() {
            super.onDestroy()
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
            // The listener is removed first. If nothing changed since creation, no request is
            // sent.
            if (!dataChanged) {
                return
            }
            // All six values are read again at destroy time, so the request carries the final
            // state even after several edits. Missing keys are sent as "".
            val sp = PreferenceManager.getDefaultSharedPreferences(activity)
            val api = RetrofitClient.getTokenApiService()
            api.updatePersonalInfo(
                    sp.getString("preference_user_name", ""),
                    sp.getString("preference_user_sex", ""),
                    sp.getString("preference_user_id", ""),
                    sp.getString("preference_user_address", ""),
                    sp.getString("preference_user_sos_name", ""),
                    sp.getString("preference_user_sos_phone", ""))
                    .enqueue(object : RetrofitClient.HttpCallback<String>(activity) {
                        // Success is ignored; any failure handling comes from HttpCallback itself.
                        override fun onSuccess(result: String) {

                        }
                    })
        }
    }

    /**
     * 系統設置
     */
    class SystemFragment : PreferenceFragment() {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            addPreferencesFromResource(R.xml.preference_system)
            MobclickAgent.onEvent(activity, UmengConstant.CLICK_MY_SYSTEM_SETUP)
            // The version summary is a fixed literal, so it has to be edited by hand to match the
            // build.
            findPreference("preference_system_version").summary = "V2.13.6"
            // The cache size is computed once here and again only after a successful clear.
            findPreference("preference_cache_size").summary = CacheUtils.getTotalCacheSize(activity)
        }

        /**
         * Each handled key returns true to consume the click; any other key falls through to the
         * default handling.
         */
        override fun onPreferenceTreeClick(preferenceScreen: PreferenceScreen?, preference: Preference?): Boolean {
            // Tapping the version only writes fixed build details to the log.
            if (preference?.key == "preference_system_version") {
                Log.i("nan", "versionName :: 2.13.6")
                Log.i("nan", "versionCode :: 57")
                Log.i("nan", "buildType   :: release")
                Log.i("nan", "logFlag     :: false")
                Log.i("nan", "debug       :: false")
                return true
            } else if (preference?.key == "preference_exit_button") { //退出登录
                Logger.errorWithTag("onPreferenceTreeClick", "preference_exit_button")
                // All logout work runs inside the confirm callback, so dismissing the dialog
                // changes nothing.
                PermissionDialog(activity).showWithCallback(R.string.dialog_exit, object : PermissionDialog.ConfirmCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        MobclickAgent.onProfileSignOff()
                        // Order matters. requestLogout reads "ip_app" before SP.clear wipes it.
                        // The push alias and tags are also read before either store is cleared, so
                        // these calls must stay ahead of the clears.
                        requestLogout()
                        PushManager.unsetAlias(activity, PreferenceManager.getDefaultSharedPreferences(activity).getString("preference_user_phone", ""))
                        PushManager.unsetTags(activity, SP.getList(MyApplication.appContext, "preference_user_userClass", String::class.java) as ArrayList<String>)
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().apply()
                        SP.clear(activity)
                        DatabaseManager.myCourseDao().deleteAll()
                        val intent = Intent(activity, SplashActivity::class.java)
                        // NEW_TASK with CLEAR_TASK removes every activity in the task, so
                        // SplashActivity starts with no earlier screens behind it.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        activity.startActivity(intent)
                        activity.finish()
                        dialog.dismiss()
                    }
                })
                return true
            } else if (preference?.key == "preference_cache_size") { //清理缓存
                // request emits one boolean, which is true only if both storage permissions are
                // granted. The method returns true at once, and the dialog appears later, from the
                // subscription.
                RxPermissions(activity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        ?.subscribe { granted ->
                            if (granted) {
                                PermissionDialog(activity).showWithCallback(R.string.dialog_delete_cache, object : PermissionDialog.ConfirmCallback {
                                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                        CacheUtils.clearAllCache(activity)
                                        dialog.dismiss()
                                        ToastUtils.showToast(activity, "缓存清理成功")
                                        // The size is recomputed after clearing, so the summary
                                        // shows what remains.
                                        findPreference("preference_cache_size").summary = CacheUtils.getTotalCacheSize(activity)
                                    }
                                })
                            } else {
                                // On denial, the cache is left alone and a permission prompt is
                                // shown instead.
                                PermissionDialog(activity).requestPermission(R.string.dialog_apply_permission_content)
                            }
                        }
                return true
            } else if (preference?.key == "preference_system_change_pwd") { //修改密码
                //启动修改密码页面
                activity.startActivity(Intent(activity, ChangePwdActivity::class.java))
                return true
            }
            return super.onPreferenceTreeClick(preferenceScreen, preference)
        }

        fun requestLogout(): Unit {
            // If fetchIp never succeeded, this is "" and is sent as is.
            var ip = SP.get(activity, "ip_app", "")
            // The request runs on an IO thread and delivers results on the main thread; the
            // outcome is only logged by LogoutCallback.
            RetrofitClient.getTokenApiService().logout(ip).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(LogoutCallback())
        }

        /**
         * onSubscribe is overridden empty, so the Disposable is not kept and the request runs to
         * completion even after the screen closes.
         */
        class LogoutCallback : RetrofitClient.ResultObserver<String>() {
            override fun onSuccess(result: String) {
                Logger.errorWithTag("nan", "onSuccess:[" + result + "]")
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onFail(result: HttpResult<String>) {
                Logger.errorWithTag("nan", "onFail:[" + result + "]")
            }
        }


    }
}
