/*
 * Main screen of the app: it hosts four fragments in a pager that cannot be swiped and is driven
 * by a bottom navigation bar, and every tab except the first needs the saved "is_login" flag to be
 * true. On start it stores the device IP, asks for storage permission and checks for an app
 * update. The update path runs from checkUpdate to a confirm dialog, then (on Android 8.0 and
 * later) an install-permission check, then downloadApk. downloadApk queues the APK with
 * DownloadManager, shows progressDialog and starts timerTask. timerTask calls
 * updateDownloadProgress every second until the download finishes, then installApk checks the
 * APK's signature before opening the system installer. downloadManager, downloadId, progressDialog
 * and timer are shared along that path, so checkUpdate must have built the dialog and downloadApk
 * must have set the manager and id before polling starts.
 */
package com.quateno.lubo.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.support.design.widget.BottomNavigationView
import android.support.v4.content.FileProvider
import android.view.MenuItem
import com.cydario.Logger
import com.quateno.lubo.R
import com.quateno.lubo.adapter.FragmentsPagerAdapter
import com.quateno.lubo.bean.HttpResult
import com.quateno.lubo.bean.IPBean
import com.quateno.lubo.bean.UpdateInfo
import com.quateno.lubo.constant.UmengConstant
import com.quateno.lubo.dialog.PermissionDialog
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.sync.schedulers.SchedulerTransformers
import com.quateno.lubo.ui.fragment.ClassFragment
import com.quateno.lubo.ui.fragment.IndexFragment
import com.quateno.lubo.ui.fragment.LessonFragment
import com.quateno.lubo.ui.fragment.MyFragment
import com.quateno.lubo.ui.mvp.BaseActivity
import com.quateno.lubo.ui.mvp.BaseFragment
import com.quateno.lubo.util.AppHelper
import com.quateno.lubo.util.ApkInstaller
import com.quateno.lubo.util.BottomNavigationHelper
import com.quateno.lubo.util.EventBus
import com.quateno.lubo.util.SpUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_index.*
import java.io.File
import java.util.Timer
import java.util.TimerTask

class IndexActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_index

    /**
     * Registered in initViews and handed back in onDestroy, so initViews must have run before
     * onDestroy reads this lateinit field.
     */
    private lateinit var loginStatusChange: Observable<Boolean>

    /**
     * Assigned in downloadApk before the timer starts polling; updateDownloadProgress reads it on
     * every tick.
     */
    private lateinit var downloadManager: DownloadManager
    /**
     * Id returned by enqueue; updateDownloadProgress uses it to find the row for this download.
     */
    private var downloadId: Long = 0
    /**
     * Built at the end of checkUpdate, shown by downloadApk and updated and dismissed by the
     * poller.
     */
    private lateinit var progressDialog: ProgressDialog
    /**
     * The array order matches the pager indices used by the navigation listener: 0 index, 1 class,
     * 2 lesson, 3 my.
     */
    private val fragments = arrayOf<BaseFragment>(
            IndexFragment(),
            ClassFragment(),
            LessonFragment(),
            MyFragment())
    /**
     * One query object is reused on every poll; setFilterById replaces its filter each time.
     */
    private val downloadQuery = DownloadManager.Query()
    /**
     * Ties the settings screen opened by requestInstallPermission to the matching branch in
     * onActivityResult.
     */
    private val requestCode = 1003

    /**
     * Cancelled in three places: when the download completes, when it fails, and in onDestroy.
     */
    private val timer = Timer()


    @SuppressLint("CheckResult")
    private fun requestStoragePermission() {
        // The request emits a single result, which is true only when both storage permissions are
        // granted.
        val rxPermissions = RxPermissions(this)
        rxPermissions.request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        )?.subscribe { granted ->
            if (granted) {
                ApkInstaller().init()
            } else { // Oups permission denied
                PermissionDialog(this).requestPermission(R.string.dialog_apply_permission_content)
            }
        }
    }

    /**
     * Saves the IP payload under "ip_app" only when the response reports success; every other
     * outcome is only logged.
     */
    private fun fetchIpAddress() {
        RetrofitClient.getIpApiService().getIp()
                .compose(SchedulerTransformers.ioMainTransformer())
                .subscribe(object : Observer<IPBean> {
                    override fun onNext(value: IPBean) {
                        Logger.errorWithTag("nan", "onNext:[${value}]")
                        if (value.isSuccess()) {
                            SpUtils.put(this@IndexActivity,
                                    "ip_app", value.getData())
                        }
                    }

                    override fun onComplete() {
                        Logger.errorWithTag("nan", "onComplete:[onComplete]")
                    }

                    override fun onSubscribe(d: Disposable) {
                        Logger.errorWithTag("nan", "onSubscribe:[${d}]")
                    }

                    override fun onError(e: Throwable) {
                        Logger.errorWithTag("nan", "onError:[${e}]")

                    }
                })
    }

    /**
     * The IP fetch, permission request and update check are started before the pager and
     * navigation are wired.
     */
    override fun initViews() {

        fetchIpAddress()

        //申请权限
        requestStoragePermission()

        //版本更新
        checkUpdate()

        //初始化底部导航和ViewPager
        indexViewPager.setOffscreenPageLimit(4)
        indexViewPager.isScroller = false//禁用滑动，只能点击导航改变当前页面
        // Together with the offscreen limit of 4 set above, this keeps all four fragments alive
        // while the user switches tabs.
        indexViewPager.setAdapter(FragmentsPagerAdapter(fragmentManager, fragments))

        indexBottomNavigation.setOnNavigationItemSelectedListener(
                object : BottomNavigationView.OnNavigationItemSelectedListener {
                    // The first tab always opens. Any other tab first checks "is_login" (false
                    // when unset) and, if the user is not logged in, opens LoginActivity and
                    // returns false so the selection stays where it was. Ids not handled by the
                    // when block still return true.
                    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
                        if (menuItem.getItemId() == R.id.index_navigation_index) {
                            indexViewPager.setCurrentItem(0)
                            MobclickAgent.onEvent(this@IndexActivity, UmengConstant.CLICK_BOTTOM_NAVIGATION_VIEW_INDEXFRAGMENT)
                            return true
                        }

                        val isLogin = SpUtils.get(this@IndexActivity, "is_login", false)
                        if (!isLogin) {
                            val intent = Intent(this@IndexActivity, LoginActivity::class.java)
                            startActivity(intent)
                            return false
                        }

                        when (menuItem.getItemId()) {
                            R.id.index_navigation_class -> {
                                indexViewPager.setCurrentItem(1)
                                MobclickAgent.onEvent(this@IndexActivity,
                                        UmengConstant.CLICK_BOTTOM_NAVIGATION_VIEW_CLASSFRAGMENT)
                            }
                            R.id.index_navigation_lesson -> {
                                indexViewPager.setCurrentItem(2)
                                MobclickAgent.onEvent(this@IndexActivity,
                                        UmengConstant.CLICK_BOTTOM_NAVIGATION_VIEW_LESSONFRAGMENT)
                            }
                            R.id.index_navigation_my -> {
                                indexViewPager.setCurrentItem(3)
                                MobclickAgent.onEvent(this@IndexActivity,
                                        UmengConstant.CLICK_BOTTOM_NAVIGATION_VIEW_MYFRAGMENT)
                            }
                        }
                        return true
                    }

                })

        /*监听用户登出事件*/
        loginStatusChange = EventBus.getInstance().register(EventBus.EventType.ON_KEY_CHANGE_PWD)
        // Only false emissions are acted on: the view goes back to the first tab, and the login
        // flag is read again to decide whether to open LoginActivity. True emissions are ignored.
        loginStatusChange.subscribe { isLogIn ->
            if (!isLogIn) {
                indexViewPager.setCurrentItem(0)
                indexBottomNavigation.setSelectedItemId(R.id.index_navigation_index)
                indexBottomNavigation.getMenu().getItem(0).setCheckable(true)
                indexBottomNavigation.getMenu().getItem(0).setChecked(true)
                //再判断以下是否需要跳页面
                val isLogin = SpUtils.get(this@IndexActivity, "is_login", false)
                if (!isLogin) {
                    val intent = Intent(this@IndexActivity, LoginActivity::class.java)
                    startActivity(intent)
                }

                MobclickAgent.onEvent(this@IndexActivity,
                        UmengConstant.CLICK_BOTTOM_NAVIGATION_VIEW_CLASSFRAGMENT)
            }
        }

        BottomNavigationHelper.disableShiftMode(indexBottomNavigation)

    }

    /**
     * Unregisters the same observable obtained in initViews and cancels the timer so no further
     * polls run against this activity.
     */
    override fun onDestroy() {
        EventBus.getInstance().unregister(EventBus.EventType.ON_KEY_CHANGE_PWD, loginStatusChange)
        timer.cancel()
        super.onDestroy()
    }

    /**
     * The dialog appears only when isStatus() is true. The update log's literal two-character "\n"
     * sequences become "@!" and then real newlines, so "a\nb" ends up on two lines; any "@!"
     * already in the log is also turned into a newline.
     */
    private fun checkUpdate() {

        RetrofitClient.getApiService().getUpdateInfo(57)
                .compose(SchedulerTransformers.ioMainTransformer())
                .subscribe(object : RetrofitClient.ResultObserver<UpdateInfo>() {

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(info: UpdateInfo) {
                        if (info.isStatus()) {
                            val updateLog = info.getUpdateLog()
                            val msg = updateLog.replace("\\n", "@!")
                                    .replace("@!", "\n")
                            val builder = AlertDialog.Builder(this@IndexActivity)
                            builder.setTitle("有新的版本啦！")
                            builder.setMessage(msg)
                            // The dialog cannot be dismissed by back or by touching outside it;
                            // its only button starts the download path.
                            builder.setCancelable(false)
                            builder.setPositiveButton("下载", object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface, which: Int) {
                                    // Any exception thrown while checking or requesting the
                                    // install permission is logged and falls through to
                                    // downloadApk.
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            // 8.0安装未知应用的权限
                                            if (this@IndexActivity.packageManager.canRequestPackageInstalls()) {
                                                this@IndexActivity.downloadApk(di, info)
                                            } else {
                                                val rxPermissions = RxPermissions(this@IndexActivity)
                                                rxPermissions.request(
                                                        Manifest.permission.REQUEST_INSTALL_PACKAGES
                                                )?.subscribe { granted ->
                                                    if (granted) {
                                                        this@IndexActivity.downloadApk(di, info)
                                                    } else {
                                                        requestInstallPermission(this@IndexActivity)
                                                    }
                                                }
                                            }
                                        } else {
                                            this@IndexActivity.downloadApk(di, info)
                                        }
                                    } catch (e: Exception) {
                                        Logger.errorWithTag("nan", ":[install exception]")
                                        this@IndexActivity.downloadApk(di, info)
                                    }
                                }

                            })
                            builder.create().show()
                        }
                    }

                    // Calls the base handling first, then shows the server's info text as a toast.
                    override fun onFail(result: HttpResult<UpdateInfo>) {
                        super.onFail(result)
                        this@IndexActivity.showToast(result.getInfo())
                    }
                })

        // Built right after subscribing. downloadApk calls show() on it, so this must have run
        // before any download starts.
        progressDialog = ProgressDialog(this)
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.setTitle("正在下载")
        progressDialog.setMessage("正在下载最新的安装包")
        progressDialog.setProgress(0)
        progressDialog.setMax(100)
    }

    /**
     * On Android 8.0 and later this opens the unknown-sources screen for this package; earlier
     * versions open the general security settings. On RESULT_OK, onActivityResult runs checkUpdate
     * again, which rebuilds the update dialog.
     */
    fun requestInstallPermission(context: Activity) {
        val packageURI = Uri.parse("package:" + context.packageName)

        val intent = Intent()
        intent.data = packageURI
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //注意这个是8.0新API
            intent.action = Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES
        } else {
            intent.action = Settings.ACTION_SECURITY_SETTINGS
        }
        context.startActivityForResult(intent, this.requestCode)
        this@IndexActivity.showToast("请开启未知应用安装权限")
    }

    @SuppressLint("CheckResult")
    private fun downloadApk(di: DialogInterface, info: UpdateInfo) {
        // Set before the permission request so the field is ready by the time the timer's first
        // poll runs.
        downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {
                        // 判断是否下载过
                        val file = File(Environment.getExternalStorageDirectory(), "luboedu.apk")
                        try {
                            if (file.exists()) {
                                AppHelper.deleteExternalFile(file.absolutePath)
                            }
                        } catch (e: Exception) {
                            Logger.errorWithTag("nan", ":[file Exception]")
                        }

                        // The request targets the same path that updateDownloadProgress later
                        // passes to installApk.
                        val request = DownloadManager.Request(Uri.parse(info.getDownloadPath()))
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                        request.setTitle("路博教育")
                        request.setDestinationUri(Uri.fromFile(File(Environment.getExternalStorageDirectory(), "luboedu.apk")))
                        downloadId = downloadManager.enqueue(request)
                        progressDialog.show()


                        // First poll runs immediately, then every 1000 ms on the Timer's own
                        // thread.
                        timer.schedule(timerTask, 0, 1000)
                    } else {
                        PermissionDialog(this).showStoragePermissionDialog()
                    }
                }

        // Runs as soon as the permission request is made, without waiting for its result.
        di.dismiss()

    }

    /**
     * Any non-null result data is posted as ON_SELECT_PHOTO_STATE_CHANGE, whatever the request
     * code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                this.checkUpdate()
            }
        }
        if (data != null) {
            EventBus.getInstance().post(EventBus.EventType.ON_SELECT_PHOTO_STATE_CHANGE, data)
        }
    }

    /**
     * Sends the task to the background instead of finishing the activity, so the main screen stays
     * alive.
     */
    override fun onBackPressed() {
        moveTaskToBack(false)
    }

    /**
     * A file that fails the signature check is deleted and never offered to the installer. From
     * Android 7.0 on, the file is shared through the FileProvider authority with a read grant;
     * older versions pass a plain file Uri.
     */
    private fun installApk(path: String) {
        Logger.errorWithTag("nan", "下载apk 的 path:[${path}]")
        val file = File(path)

        if (!isSignedLikeThisApp(path)) {
            Logger.errorWithTag("nan", ":[apk signature mismatch]")
            try {
                AppHelper.deleteExternalFile(file.absolutePath)
            } catch (e: Exception) {
                Logger.errorWithTag("nan", ":[file Exception]")
            }
            return
        }

        val installIntent = Intent(Intent.ACTION_VIEW)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val contentUri = FileProvider.getUriForFile(this, "com.quateno.lubo.fileprovider", file)
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive")
        } else {
            installIntent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive")
        }

        startActivity(installIntent)


    }

    /**
     * Returns false when the archive cannot be parsed, has a different package name, has null or
     * empty signatures, or when any exception is thrown. Signatures are compared as sets, so order
     * does not matter: archive {A} against app {A} gives true, and archive {A, B} against app {A}
     * gives false.
     */
    private fun isSignedLikeThisApp(path: String): Boolean {
        return try {
            @Suppress("DEPRECATION")
            val archive = packageManager.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES)
                    ?: return false
            if (archive.packageName != packageName) return false
            @Suppress("DEPRECATION")
            val own = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            val archiveSignatures = archive.signatures
            val ownSignatures = own.signatures
            archiveSignatures != null && ownSignatures != null && archiveSignatures.isNotEmpty()
                    && archiveSignatures.toSet() == ownSignatures.toSet()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Reads this download's row by id. For example, 512 of 1024 bytes gives 0.5, so the bar shows
     * 50. When the two byte counts are equal, the file is installed, polling stops and the dialog
     * closes; the progress value is still written afterwards. The cursor is closed whether or not
     * a row was found.
     */
    private fun updateDownloadProgress() {
        val cursor: Cursor? = downloadManager.query(downloadQuery.setFilterById(downloadId))
        if (cursor != null && cursor.moveToFirst()) {
            val downloadedBytes = cursor.getInt(
                    cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
            val totalBytes = cursor.getInt(
                    cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
            if (downloadedBytes == totalBytes) {
                this.installApk(Environment.getExternalStorageDirectory().toString() + "/luboedu.apk")
                timer.cancel()
                this.progressDialog.dismiss()
            }
            // A failed download never reaches its total, so polling stops and the dialog closes.
            if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                timer.cancel()
                this.progressDialog.dismiss()
            }
            val progress = downloadedBytes.toFloat() / totalBytes
            progressDialog.setProgress((progress * 100).toInt())
        }
        cursor?.close()
    }

    /**
     * Runs on the Timer's background thread, so each poll, and the installApk call it can make,
     * happen off the main thread.
     */
    val timerTask: TimerTask = object : TimerTask() {
        override fun run() {
            this@IndexActivity.updateDownloadProgress()
        }
    }
}
