/*
 * Plays one course's video sections with the Aliyun VOD player and keeps a resume position for
 * each section and user. initData runs in a fixed order: it loads the course, resolves the
 * remembered chapter and section from SharedPreferences and the database, builds the tabs, and
 * then starts playback. Playback uses the downloaded file when it exists and otherwise an
 * STS-authorised online source. EventBus subscriptions reload the selection when another chapter
 * is picked, mark a section's download as started, and pause or resume the player when the network
 * type changes. The resume position is written back on pause and before each reselection, and
 * onDestroy releases the stored subscriptions.
 */
package com.quateno.lubo.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.preference.PreferenceManager
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.aliyun.vodplayer.downloader.AliyunDownloadManager
import com.aliyun.vodplayer.media.AliyunLocalSource
import com.aliyun.vodplayer.media.AliyunVidSts
import com.aliyun.vodplayer.media.IAliyunVodPlayer
import com.cydario.Logger
import com.google.gson.Gson
import com.quateno.dao.DownloadInfoDao
import com.quateno.dao.RecordPlayTimeDao
import com.quateno.lubo.MyApplication
import com.quateno.lubo.R
import com.quateno.lubo.adapter.FragmentsPagerAdapter
import com.quateno.lubo.bean.AliSTS
import com.quateno.lubo.bean.Chapter
import com.quateno.lubo.bean.Course
import com.quateno.lubo.bean.RecordPlayTime
import com.quateno.lubo.bean.Section
import com.quateno.lubo.constant.UmengConstant
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.dialog.PermissionDialog
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.sync.schedulers.SchedulerTransformers
import com.quateno.lubo.ui.fragment.CourseCommentFragment
import com.quateno.lubo.ui.fragment.PreviousCoursesFragment
import com.quateno.lubo.ui.mvp.BaseActivity
import com.quateno.lubo.ui.mvp.BaseFragment
import com.quateno.lubo.util.ApkInstaller
import com.quateno.lubo.util.EventBus
import com.quateno.lubo.util.NetworkUtils
import com.quateno.lubo.util.ScreenUtils
import com.quateno.lubo.util.SpUtils
import com.quateno.lubo.util.ViewClicks
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_play.*
import java.io.File
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class PlayActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_play

    private var chaptersObservable: Observable<Int>? = null
    private var chaptersDisposable: Disposable? = null

    private var networkStateObservable: Observable<Int>? = null
    private var networkStateDisposable: Disposable? = null

    private var addDownloadObservable: Observable<Int>? = null
    private var addDownloadDisposable: Disposable? = null

    private var course: Course? = null
    private var chapter: Chapter? = null
    private var section: Section? = null

    private var downloadFile: File? = null

    private var permissions: RxPermissions? = null

    private var preferences: SharedPreferences? = null

    /**
     * Portrait size of the player, which onConfigurationChanged restores when the screen leaves
     * landscape.
     */
    private var screenWidth = 0
    private var screenHeight = 0

    /**
     * Ids of the selected chapter and section, where 0 means none. They are read from SpUtils
     * under keys prefixed with the course id, so each course remembers its own selection.
     */
    private var cacheChapterId: Long = 0L
    private var cacheSectionId: Long = 0L

    private var isLandscape: Boolean = false

    /**
     * Stored position row for the current section and user. It is null whenever no section is
     * loaded, and its seek is applied on auto-play and refreshed on pause and before reselection.
     */
    private var playTime: RecordPlayTime? = null

    private lateinit var commentFragment: CourseCommentFragment

    /**
     * Filled by playOnlineVideo and also serialised into the download page's intent, so it holds
     * credentials only after an STS request has succeeded.
     */
    private val vidSts = AliyunVidSts()
    private var courseId: Long? = 0L

    private var userPhone: String? = ""

    override fun initData() {
        screenWidth = ScreenUtils.getScreenWidth(this)
        // Keeps a 16:9 box. For example, a width of 1080 gives 1080 * 9 / 16 = 607 after integer
        // division.
        screenHeight = screenWidth * 9 / 16
        permissions = RxPermissions(this)

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        userPhone = sharedPreferences.getString("preference_user_phone", "")

        preferences = PreferenceManager
                .getDefaultSharedPreferences(this)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)


        courseId = intent.getLongExtra("courseId", 0)
        Logger.errorWithTag("nan", "mCourseId:[$courseId]")

        // The order below matters: loadSelectionFromCache reads the course's chapters, and
        // setupTabs builds the comment fragment from the resolved cacheSectionId. The chapter
        // subscription also uses that fragment once an event arrives.
        loadCourse(courseId)

        subscribeChapterUpdates()

        subscribeEvents()

        loadSelectionFromCache()

        setupTabs()

        startPlayback()
    }

    /**
     * Any exception during the load leaves course null, and loadSelectionFromCache then treats the
     * course as having no chapters.
     */
    private fun loadCourse(id: Long?) {
        course = try {
            DatabaseManager.courseDao().load(id)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * On each chapter event the position of the section being left is saved first. This must
     * happen before loadSelectionFromCache, which replaces playTime with the new section's row.
     * The new section is then played and its comments are loaded.
     */
    private fun subscribeChapterUpdates() {
        chaptersObservable = EventBus.getInstance()
                .register<Int>(EventBus.EventType.ON_KEY_CHAPTERS_CHILDREN_LUBO)
        chaptersDisposable = chaptersObservable?.compose(SchedulerTransformers.ioMainTransformer())?.subscribe {

            if (aliPlayer != null) {
                aliPlayer.pause()

                val seek = aliPlayer.currentPosition
                playTime?.seek = seek

                if (playTime != null) DatabaseManager.recordPlayTimeDao().update(playTime)
            }

            loadSelectionFromCache()

            startPlayback()

            commentFragment.loadComments(cacheSectionId)
        }
    }

    /**
     * When downloadFile is null, no section is loaded and nothing is played. Otherwise exists()
     * alone decides between local and online playback. For online playback the auto-play listener
     * is set right after the asynchronous STS request is started, and it seeks to the saved
     * position and logs the play event.
     */
    private fun startPlayback() {
        Logger.errorWithTag("nan", "mDownloadFile-->:[$downloadFile]")
        if (downloadFile != null) {
            val downloadFile = this.downloadFile
            when {
                downloadFile!!.exists() ->
                    playLocalFile(downloadFile.absolutePath)
                else -> {
                    playOnlineVideo()
                    aliPlayer.setAutoPlay(true)
                    aliPlayer.setOnAutoPlayListener(object : IAliyunVodPlayer.OnAutoPlayListener {
                        override fun onAutoPlayStarted() {
                            Logger.errorWithTag("nan", "播放服务视频的seek :[${playTime?.seek}]")
                            playTime?.let { aliPlayer.seekTo(it.seek) }
                            logPlayClick()//友盟--统计
                        }
                    })
                }
            }
        }
    }

    /**
     * Builds a local source titled with the section, so no network or STS credentials are needed.
     * As with online playback, auto-play seeks to the stored position.
     */
    private fun playLocalFile(path: String) {
        val builder = AliyunLocalSource.AliyunLocalSourceBuilder()
        builder.setSource(path)
        builder.setTitle(section?.title)
        val localSource = builder.build()
        aliPlayer.setAutoPlay(true)
        aliPlayer.setLocalSource(localSource)

        aliPlayer.setOnAutoPlayListener(object : IAliyunVodPlayer.OnAutoPlayListener {
            override fun onAutoPlayStarted() {
                Logger.errorWithTag("nan", "播放本地视频的seek :[${playTime?.seek}]")
                playTime?.let { aliPlayer.seekTo(it.seek) }
                logPlayClick()
            }
        })
    }

    /**
     * Sends a Umeng analytics event each time a video starts auto-playing.
     */
    private fun logPlayClick() {
        MobclickAgent.onEvent(this, UmengConstant.CLICK_CLASS_VIDEO_PLAY)
    }

    /**
     * Landscape makes the player fill its parent. Portrait restores the width and 16:9 height
     * computed in initData.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Logger.errorWithTag("nan", ":[onConfigurationChanged]")
        when {
            newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE -> {
                isLandscape = true
                aliPlayer.layoutParams = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            newConfig.orientation == Configuration.ORIENTATION_PORTRAIT -> {
                aliPlayer.layoutParams = RelativeLayout.LayoutParams(
                        screenWidth,
                        screenHeight
                )
                isLandscape = false
            }
        }
    }

    /**
     * Resolves chapter, section, playTime and downloadFile from stored ids, falling back to the
     * course's first chapter and first section. With no course or no chapters, both defaults are
     * 0, so section stays null and the branch at the end clears playTime and downloadFile.
     */
    private fun loadSelectionFromCache() {
        val chapters = when {
            course != null && course!!.chapters.isNotEmpty() -> course?.chapters
            else -> ArrayList<Chapter>()
        }!!
        val chapterId = when {
            chapters.isNotEmpty() -> chapters[0].id
            else -> 0L
        }
        // For example, courseId 7 reads key "7_cache_chapter_id" and defaults to the first
        // chapter's id when nothing is stored.
        cacheChapterId = SpUtils.get(this, "${courseId}_cache_chapter_id", chapterId)

        // A stored 0 is replaced by the first chapter's id, when one exists.
        if (cacheChapterId == 0L && chapterId > 0) cacheChapterId = chapterId

        Logger.errorWithTag("nan", "chapterId--------->:[$chapterId]" + "=====" + "mCacheChapterId--->:[$cacheChapterId]")

        chapter = when {
            cacheChapterId != 0L -> DatabaseManager.chapterDao().load(cacheChapterId)
            else -> null
        }

        // The section default comes only from the first chapter; a chapter with no sections yields
        // 0.
        val sectionId = when {
            chapters.isEmpty() -> 0L
            chapters[0].sections.isEmpty() -> 0L
            else -> chapters[0].sections[0].id
        }

        cacheSectionId = SpUtils.get(this, "${courseId}_cache_section_id", sectionId)

        Logger.errorWithTag("nan", "sectionId--------->:[$sectionId]" + "=====" + "mCacheSectionId--->:[$cacheSectionId]")

        section = when {
            cacheSectionId != 0L -> DatabaseManager.sectionDao().load(cacheSectionId)
            else -> null
        }
        Logger.errorWithTag("nan", "mItemSection-->:[$section]")
        when {
            section != null -> {
                val recordPlayTimeQuery = DatabaseManager.recordPlayTimeQuery()
                // At most one row is expected per section and user. The first visit inserts a new
                // row with the default seek, so later updates always have a persisted row.
                playTime = recordPlayTimeQuery.where(RecordPlayTimeDao.Properties.SectionId.eq(section?.id), RecordPlayTimeDao.Properties.UserId.eq(userPhone)).unique()

                if (playTime == null) {
                    playTime = RecordPlayTime()
                    playTime?.sectionId = section?.id
                    playTime?.userId = userPhone
                    DatabaseManager.recordPlayTimeDao().insert(playTime)
                }
                sectionTitle.text = section?.title

                // Finds the download record by the section's video path and uses the local path of
                // the first match. Whenever a section is loaded, downloadFile is non-null, so
                // startPlayback and the network handler decide only by exists().
                val downloadInfos = DatabaseManager.downloadInfoQuery().where(DownloadInfoDao.Properties.VideoPath.eq(section?.videoPath)).list()
                downloadFile = when {
                    downloadInfos != null && 0 < downloadInfos.size -> when {
                        TextUtils.isEmpty(downloadInfos[0].localPath) -> File("")
                        else -> File(downloadInfos[0].localPath)
                    }
                    else -> File("")
                }
            }
            // Without a section nothing of the previous one is kept to play or to save positions to.
            else -> {
                playTime = null
                downloadFile = null
            }
        }
    }

    /**
     * Tabs and pages are kept in step both ways: selecting a tab moves the pager, and swiping the
     * pager selects the tab at the same index.
     */
    private fun setupTabs() {
        mTabLayout.addTab("课程")
        mTabLayout.addTab("评论")
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                live_viewpager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // The comment page starts on the resolved section. Later chapter events reload it through
        // loadComments rather than rebuilding it.
        commentFragment = CourseCommentFragment.newInstance(cacheSectionId)
        val fragments = arrayOf<BaseFragment>(
                PreviousCoursesFragment.newInstance(courseId!!, 2),
                commentFragment
        )
        // With one page kept offscreen on either side, both pages stay alive while the user
        // switches between them.
        live_viewpager.offscreenPageLimit = 1
        live_viewpager.adapter = FragmentsPagerAdapter(fragmentManager, fragments)
        live_viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                mTabLayout.getTabLayout().getTabAt(position)?.select()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }


    /**
     * Stops the current playback first, so an empty video path leaves the player stopped after the
     * toast. Without a network connection, the vid is set but no source reaches the player.
     */
    private fun playOnlineVideo() {

        aliPlayer.onStop()

        if (section?.videoPath == null || section?.videoPath!!.isEmpty()) {
            showToast("所选章节暂无开课")
            return
        }

        vidSts.vid = section?.videoPath

        // The credentials arrive in the callback, and only then does setVidSts hand the source to
        // the player.
        if (NetworkUtils.isNetworkConnected(MyApplication.appContext)) {
            RetrofitClient.getApiService()
                    .getAliPlaySts()
                    .enqueue(object : RetrofitClient.HttpCallback<AliSTS>(this) {
                        override fun onSuccess(result: AliSTS) {
                            vidSts.setAcId(result.AccessKeyId)
                            vidSts.setAkSceret(result.AccessKeySecret)
                            vidSts.setSecurityToken(result.SecurityToken)
                            Logger.errorWithTag("nan", "result.AccessKeyId------>" + result.AccessKeyId)
                            Logger.errorWithTag("nan", "result.SecurityToken------>" + vidSts.vid)

                            vidSts.setTitle(section?.title)
                            aliPlayer.setVidSts(vidSts)
                        }
                    })
        }
    }

    /**
     * The download click is throttled, so further taps within 1500 ms of an accepted one are
     * ignored. Storage permissions are requested on every accepted tap.
     */
    @SuppressLint("CheckResult")
    private fun subscribeEvents() {
        ViewClicks.clicks(startDownload)
                .throttleFirst(1500, TimeUnit.MILLISECONDS)
                .subscribe(object : Consumer<View> {
                    override fun accept(t: View?) {
                        if (permissions != null) {
                            val observable = permissions?.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                            if (observable != null) {
                                observable.subscribe(object : Consumer<Boolean> {
                                    override fun accept(granted: Boolean?) {
                                        when {
                                            // If the download manager reports that its encrypt
                                            // file is missing, ApkInstaller().install() is called
                                            // before the download page opens.
                                            granted!! -> {
                                                val downloadManager = AliyunDownloadManager.getInstance(MyApplication.appContext)
                                                val isEncryptFileExits = downloadManager.isEncryptFileExits

                                                Logger.errorWithTag("nan", "encryptFileExits:[$isEncryptFileExits]")
                                                if (!isEncryptFileExits) {
                                                    ApkInstaller().install()
                                                }
                                                openAddDownloadPage()
                                            }
                                            else ->
                                                PermissionDialog(this@PlayActivity)
                                                        .requestPermission(R.string.dialog_apply_permission_content)
                                        }
                                    }
                                })
                            }
                        }
                    }

                })


        // After a download is added, the current section is marked with downloadStatus 1 and
        // saved. No event changes a section that is null.
        addDownloadObservable = EventBus.getInstance().register(EventBus.EventType.ADD_DOWNLOAD_SUCCESS)
        addDownloadDisposable = addDownloadObservable?.subscribe(object : Consumer<Int> {
            override fun accept(t: Int?) {
                if (section != null) {
                    section?.downloadStatus = 1
                    DatabaseManager.sectionDao().insertOrReplace(section)
                    showToast("开始下载")
                }
            }
        })



        // Network types 2, 3 and 4 ask once for confirmation and store the answer under
        // preference_234_play. After that they only show a toast. Type 1 goes to
        // handleNetworkChange.
        networkStateObservable = EventBus.getInstance().register(EventBus.EventType.ON_NETWORK_STATE_CHANGE)
        networkStateDisposable = networkStateObservable?.subscribe { networkType ->
            Logger.errorWithTag("nan", "NetworkChangeReceiver onReceive :[$networkType]")
            when {
                networkType == 4 || networkType == 3 || networkType == 2 -> when {
                    !preferences!!.getBoolean("preference_234_play", false) -> {
                        aliPlayer.pause()
                        PermissionDialog(this@PlayActivity)
                                .requestPermission(R.string.net_234_alert_message, object : PermissionDialog.ConfirmCallback {
                                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                        preferences?.edit()?.putBoolean("preference_234_play", true)?.apply()
                                        handleNetworkChange()
                                        dialog.dismiss()
                                    }
                                })
                    }
                    else -> showToastById(R.string.net_234_toast_message)
                }
                networkType == 1 -> handleNetworkChange()
                // For types -1 and 5, the player pauses and a dialog appears only when the video
                // is not a downloaded file. Local playback continues unchanged.
                networkType == -1 || networkType == 5 -> when {
                    downloadFile != null ->  when {
                        !downloadFile!!.exists() -> {
                            aliPlayer.pause()
                            PermissionDialog(this@PlayActivity)
                                    .requestPermission(R.string.net_has_none, NetNoneDialogListener())
                        }
                    }
                }
            }
        }
    }

    /**
     * With no section loaded, downloadFile is null and the tap does nothing. A file already on
     * disk only shows a toast. Otherwise the page receives the course, section and chapter ids and
     * the current vidSts as JSON.
     */
    private fun openAddDownloadPage() {
        if (downloadFile != null) {
            when {
                downloadFile!!.exists() -> showToast("该视频已下载，可直接观看")
                else -> {
                    val intent = Intent(this@PlayActivity, AddDownloadActivity::class.java)
                    intent.putExtra("type", "AliYun")
                    intent.putExtra("courseId",courseId)
                    intent.putExtra("sectionId", section?.id)
                    intent.putExtra("chapterId", cacheChapterId)
                    intent.putExtra("STS", Gson().toJson(vidSts))
                    startActivity(intent)
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        aliPlayer.onResume()
    }

    /**
     * Saves the paused position, so reopening the section or returning after a chapter change
     * seeks to it.
     */
    override fun onPause() {
        super.onPause()
        Logger.errorWithTag("nan",":[onPause]")
        aliPlayer.pause()
        val seek = aliPlayer.getCurrentPosition()
        playTime?.seek = seek
        if (playTime != null) {
            DatabaseManager.recordPlayTimeDao().update(playTime)
        }
    }

    /**
     * Each EventBus registration is paired with a dispose and an unregister for the same event
     * type.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.errorWithTag("nan",":[onDestroy]")
        aliPlayer.onDestroy()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        addDownloadDisposable?.dispose()

        if (addDownloadObservable != null) EventBus.getInstance().unregister<Int>(EventBus.EventType.ADD_DOWNLOAD_SUCCESS, addDownloadObservable)
        networkStateDisposable?.dispose()
        if (networkStateObservable != null) EventBus.getInstance().unregister<Int>(EventBus.EventType.ON_NETWORK_STATE_CHANGE, networkStateObservable)
        chaptersDisposable?.dispose()
        EventBus.getInstance().unregister<Int>(EventBus.EventType.ON_KEY_CHAPTERS_CHILDREN_LUBO, chaptersObservable)
    }

    /**
     * Only dismisses the dialog. It is used when handleNetworkChange finds types -1 or 5.
     */
    class NetNoneDismissListener : PermissionDialog.ConfirmCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            dialog.dismiss()
        }
    }

    /**
     * Also only dismisses the dialog. It is used by the network-state subscription for types -1
     * and 5 during online playback.
     */
    class NetNoneDialogListener : PermissionDialog.ConfirmCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            dialog.dismiss()
        }
    }

    /**
     * Re-reads the current network type instead of trusting the event value. Types -1 and 5 show a
     * dialog, types 2 to 4 depend on the stored confirmation, and every other type, including 1,
     * resumes the player.
     */
    private fun handleNetworkChange() {
        val networkType = NetworkUtils.getNetworkType(this)
        Logger.errorWithTag("nan", "NetworkChangeReceiver onReceive :[$networkType]")
        when (networkType) {
            -1, 5 -> PermissionDialog(this@PlayActivity)
                    .requestPermission(R.string.net_has_none, NetNoneDismissListener())
            // Confirming the dialog stores true and calls this method again. With the flag set,
            // the second call shows the toast and resumes, so the recursion stops after one step.
            4, 3, 2 -> when {
                preferences!!.getBoolean("preference_234_play", false) ->
                    {
                        showToastById(R.string.net_234_toast_message)
                        aliPlayer.onResume()
                    }
                !preferences!!.getBoolean("preference_234_play", false) -> {
                    aliPlayer.pause()
                    PermissionDialog(this@PlayActivity)
                            .requestPermission(R.string.net_234_alert_message, object : PermissionDialog.ConfirmCallback {
                                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                    preferences?.edit()?.putBoolean("preference_234_play", true)?.apply()
                                    handleNetworkChange()
                                    dialog.dismiss()
                                }
                            })
                }
            }
            else -> {
                aliPlayer.onResume()
            }
        }
    }
}
