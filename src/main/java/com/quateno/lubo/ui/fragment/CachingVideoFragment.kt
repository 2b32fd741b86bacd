/*
 * Shows the downloads still in progress and drives the shared download manager for them. initViews
 * gets the manager and subscribes to a bus event that appends newly added downloads. It then
 * restores unfinished items into mediaBeans and starts or stops them according to the pause flag
 * saved in preferences. After that it attaches the adapter and a listener whose callbacks update
 * beans, write finished videos to the database and post bus events. Edit mode and select-all state
 * live in view tags "0"/"1" plus isChooseAll, and onDestroy removes both registrations made in
 * initViews.
 */
package com.quateno.lubo.ui.fragment

import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import com.aliyun.vodplayer.core.downloader.DownloadError
import com.aliyun.vodplayer.downloader.AliyunDownloadInfoListener
import com.aliyun.vodplayer.downloader.AliyunDownloadManager
import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo
import com.cydario.Logger
import com.quateno.dao.DownloadInfoDao
import com.quateno.dao.SectionDao
import com.quateno.lubo.MyApplication
import com.quateno.lubo.R
import com.quateno.lubo.adapter.AliyunDownloadAdapter
import com.quateno.lubo.bean.AliyunDownloadMediaInfoBean
import com.quateno.lubo.bean.DownloadInfo
import com.quateno.lubo.bean.Section
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.sts.StsRefresher
import com.quateno.lubo.sync.schedulers.SchedulerTransformers
import com.quateno.lubo.ui.mvp.BaseFragment
import com.quateno.lubo.util.NetworkUtils
import com.quateno.lubo.util.RxBus
import com.quateno.lubo.util.SP
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_caching_video.*

/**
 * description：正在缓存界面
 */
class CachingVideoFragment : BaseFragment() {

    // Singleton from the download SDK, assigned first in initViews and used for every start, stop,
    // add and remove in this class.
    private lateinit var downloadManager: AliyunDownloadManager
    // Created near the end of initViews over mediaBeans; calls go through ?. so they do nothing
    // while it is still null.
    private var adapter: AliyunDownloadAdapter? = null
    // Mirrors whether all rows are selected; updateBottomBar recomputes it from counts, and the
    // choose-all click passes its negation.
    private var isChooseAll = false
    // Kept so onDestroy can unregister the same observable from the bus.
    private lateinit var refreshDownloadInfo: Observable<AliyunDownloadMediaInfo>
    // Raw items read from the manager in loadUnfinishedDownloads; only its entries not in Complete
    // are turned into beans.
    private val downloadingMedias = ArrayList<AliyunDownloadMediaInfo>()
    // Backing list handed to the adapter; the bus subscription adds to it, onCompletion removes
    // from it, and each change is followed by an adapter refresh.
    private val mediaBeans = ArrayList<AliyunDownloadMediaInfoBean>()
    // Persisted under "isDownLoadStart"; toggleAllDownloads reads it to choose between pausing and
    // resuming.
    private var isDownloadStart = true//true 下载中，false 暂停下载
    // Kept so onDestroy can remove this exact listener from the manager.
    private lateinit var downloadInfoListener: AliyunDownloadInfoListener

    override fun getLayoutId(): Int = R.layout.fragment_caching_video

    override fun initListeners() {
    }

    override fun initViews() {
        downloadManager = AliyunDownloadManager.getInstance(MyApplication.appContext)
        // The callback is set before any media is added or started further down in this method.
        downloadManager.setRefreshStsCallback(StsRefresher())
        // Each item posted on this event appends a new unselected bean; there is no check for an
        // existing vid, so posting the same media twice shows two rows.
        refreshDownloadInfo = RxBus.get().register(RxBus.EventType.ON_KEY_ADD_DOWNLOAD_INFO_REFRESH)
        refreshDownloadInfo.subscribe(object : Consumer<AliyunDownloadMediaInfo> {
            override fun accept(o: AliyunDownloadMediaInfo) {
                onRefresh(o)
            }

            private fun onRefresh(info: AliyunDownloadMediaInfo) {
                val infoBean = AliyunDownloadMediaInfoBean()
                infoBean.isChoose = false
                infoBean.info = info
                mediaBeans.add(infoBean)
                adapter?.refresh()
            }
        })
        // Fills mediaBeans before the adapter is created at the end of this method.
        loadUnfinishedDownloads()
        // Read after loadUnfinishedDownloads has filled mediaBeans, so the start or stop loops below act on
        // the restored items. The key must match the one written in toggleAllDownloads.
        isDownloadStart = SP.get(activity, "isDownLoadStart", true)
        Logger.errorWithTag("nan", "从SP文件中获取暂停下载的状态值 true 下载中，false 是暂停下载 :[" + isDownloadStart + "]")
        // Resume path: beans already in Complete or Start are skipped; every other bean is added
        // to the manager and started.
        if (isDownloadStart) {
            if (mediaBeans.size != 0) {
                val num = mediaBeans.size
                for (item in mediaBeans) {
                    Logger.errorWithTag("nan", "item.status :[" + item.info.status + "]")
                    if (item.info.status == AliyunDownloadMediaInfo.Status.Complete || item.info.status == AliyunDownloadMediaInfo.Status.Start) {
                        continue
                    }

                    downloadManager.addDownloadMedia(item.info)
                    // The extra stop applies only to Wait items and only when there are at most
                    // four restored beans, e.g. three beans with one in Wait gives add, stop,
                    // start for it, while with six beans a Wait item gets add, start.
                    if (num <= 4) {
                        if (item.info.status == AliyunDownloadMediaInfo.Status.Wait) {
                            downloadManager.stopDownloadMedia(item.info)
                        }
                    }
                    downloadManager.startDownloadMedia(item.info)
                }
            }
        } else {
            // Paused path: every restored bean is stopped, whatever its status.
            if (mediaBeans.isNotEmpty()) {
                for (item in mediaBeans) {
                    downloadManager.stopDownloadMedia(item.info)
                }
            }

        }
        // The adapter receives mediaBeans itself, so adds and removes made on that list in this
        // class show up once the adapter is refreshed.
        adapter = AliyunDownloadAdapter(activity,
                R.layout.item_download_video, mediaBeans)
        rv_caching_video.layoutManager = LinearLayoutManager(activity)
        val divider = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        val dividerColor = ContextCompat.getColor(activity, R.color.color_666666)
        divider.setDrawable(ColorDrawable(dividerColor))
        rv_caching_video.addItemDecoration(divider)
        rv_caching_video.adapter = adapter
        (rv_caching_video.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        downloadInfoListener = object : AliyunDownloadInfoListener {
            override fun onPrepared(list: List<AliyunDownloadMediaInfo>) {
                Logger.errorWithTag("nan", ":[onPrepared]")
                adapter?.refresh()
            }

            override fun onStart(mediaInfo: AliyunDownloadMediaInfo) {
                Logger.errorWithTag("nan", "onStart")
                adapter?.refresh()
            }

            // Matching is by vid, not by object; every bean with that vid gets the new progress
            // and size before the whole list is refreshed.
            override fun onProgress(mediaInfo: AliyunDownloadMediaInfo, percent: Int) {
                Logger.errorWithTag("nan", "onProgress :-->" + percent)
                for (item in mediaBeans) {
                    if (item.info.vid == mediaInfo.vid) {
                        item.info.progress = mediaInfo.progress
                        item.info.size = mediaInfo.size
                    }
                }
                adapter?.refresh()
                System.gc()
            }

            override fun onStop(mediaInfo: AliyunDownloadMediaInfo) {
                Logger.errorWithTag("nan", "onStop")
                adapter?.refresh()
            }

            override fun onCompletion(mediaInfo: AliyunDownloadMediaInfo) {
                Logger.errorWithTag("nan", ":[onCompletion]")

                // Every section whose video path equals the finished vid gets a record through
                // saveDownloadInfo.
                val sectionList = DatabaseManager.sectionQuery().where(SectionDao.Properties.VideoPath.eq(mediaInfo.vid)).list()
                for (section in sectionList) {
                    saveDownloadInfo(section, mediaInfo)
                }
                // The loop keeps the last bean whose vid matches, so only one bean is removed even
                // if several share the vid.
                var mediaInfoBean: AliyunDownloadMediaInfoBean? = null
                for (item in mediaBeans) {
                    if (item.info.vid == mediaInfo.vid) {
                        mediaInfoBean = item
                    }
                }
                mediaInfoBean?.apply {
                    mediaBeans.remove(this)
                }
                adapter?.refresh()
                // Both bus events are posted after the database rows and the list have been
                // updated.
                RxBus.get().post(RxBus.EventType.ON_DOWNLOAD_STATE_CHANGE, 1)
                RxBus.get().post(RxBus.EventType.ON_KEY_VIDEO_CACHE_COMPLETED, true)
            }

            override fun onError(mediaInfo: AliyunDownloadMediaInfo, code: Int, msg: String, requestId: String) {
                Logger.errorWithTag("nan", "downloadManager onError")
                Logger.errorWithTag("nan", "downloadManager " + code)
                Logger.errorWithTag("nan", "downloadManager " + msg)
                Logger.errorWithTag("nan", "downloadManager " + requestId)

                // Codes not listed here are only logged; the network check below runs for every
                // code.
                when (code) {
                    102 -> Logger.errorWithTag("nan", ":[" + DownloadError.DOWNLOAD_ERROR_SOURCE_OPEN_FAIL.toString() + "]")
                    107 -> {
                        // The pause is sent through an Observable with the scheduler transformer
                        // instead of running directly inside the SDK callback.
                        Observable.just("")
                                .compose(SchedulerTransformers.ioMainTransformer())
                                .subscribe(object : Consumer<String> {
                                    override fun accept(o: String) {
                                        pauseAll(o)
                                    }

                                    private fun pauseAll(s: String) {
                                        // Forcing the flag to true makes toggleAllDownloads take
                                        // its pause branch, so this always pauses all items rather
                                        // than flipping the state.
                                        isDownloadStart = true
                                        toggleAllDownloads()
                                    }
                                })
                    }
                    4110 -> showToast("磁盘空间不够")
                    4102 -> showToast("视频下载时网络超时")
                    // Restarts the same media: stop, add it to the manager again, then start.
                    4111 -> {
                        downloadManager.stopDownloadMedia(mediaInfo)
                        downloadManager.addDownloadMedia(mediaInfo)
                        downloadManager.startDownloadMedia(mediaInfo)
                    }
                    4023 -> showToast("内存不足")
                }
                // Applies regardless of code: when the network is unavailable all items are paused
                // the same way as for 107; if both apply, the pause runs twice and ends in the
                // same paused state.
                if (!NetworkUtils.isNetworkAvailable(MyApplication.appContext)) {
                    Observable.just("")
                            .compose(SchedulerTransformers.ioMainTransformer())
                            .subscribe(object : Consumer<String> {
                                override fun accept(o: String) {
                                    pauseAll(o)
                                }

                                private fun pauseAll(s: String) {
                                    isDownloadStart = true
                                    toggleAllDownloads()
                                }
                            })

                }
            }

            override fun onWait(mediaInfo: AliyunDownloadMediaInfo) {
                Logger.errorWithTag("nan", "onWait ")
                adapter?.refresh()
            }

            override fun onM3u8IndexUpdate(mediaInfo: AliyunDownloadMediaInfo, index: Int) {
                adapter?.refresh()
                Logger.errorWithTag("nan", "onM3u8IndexUpdate ")
            }
        }
        // Registered after the adapter is attached; onDestroy removes it again.
        downloadManager.addDownloadInfoListener(downloadInfoListener)

    }

    // Prefers the manager's downloadingMedias and falls back to unfinishedDownload only when the
    // first source added nothing. Items in Complete never become beans, e.g. an empty
    // downloadingMedias and two unfinished items, one of them Complete, give one bean.
    private fun loadUnfinishedDownloads() {
        Logger.errorWithTag("nan", "unfinishedDownload:[" + downloadManager.unfinishedDownload?.size + "]")

        Logger.errorWithTag("nan", "downloadingMedias :[" + downloadManager.downloadingMedias?.size + "]")


        if (downloadManager.downloadingMedias != null) {
            for (item in downloadManager.downloadingMedias) {
                Logger.errorWithTag("nan", "downloadingMedias status:[" + item.status + "]")
                downloadingMedias.add(item)
                if (item.status != AliyunDownloadMediaInfo.Status.Complete) {

                }
            }
        }
        if (downloadingMedias.isEmpty()) {
            if (downloadManager.unfinishedDownload != null) {
                downloadingMedias.addAll(downloadManager.unfinishedDownload)
            }
        }
        for (item in downloadingMedias) {
            if (item.status != AliyunDownloadMediaInfo.Status.Complete) {
                val infoBean = AliyunDownloadMediaInfoBean()
                infoBean.isChoose = false
                infoBean.info = item
                mediaBeans.add(infoBean)
            }

        }
    }

    // Rechecks the empty state each time the tab becomes visible; before initViews creates the
    // adapter, updateEmptyState does nothing.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            updateEmptyState()
        }
    }

    /*保存下载的信息到数据库*/
    private fun saveDownloadInfo(section: Section, mediaInfo: AliyunDownloadMediaInfo) {
        // If rows already exist for this vid, all of them get the section title, cover, status 3
        // and local path; otherwise one row is inserted with the section, chapter and course ids.
        // Since onCompletion calls this once per section, two sections and no rows give an insert
        // with the first section's ids, then an update that sets that row's title to the second
        // section's.
        val downloadInfoList = DatabaseManager.downloadInfoQuery().where(DownloadInfoDao.Properties.VideoPath.eq(mediaInfo.vid)).list()
        Logger.error("视频信息 list size --->" + downloadInfoList.size)
        if (downloadInfoList != null && downloadInfoList.size > 0) {
            for (downloadInfo in downloadInfoList) {
                Logger.errorWithTag("nan", "--->" + downloadInfo.sectionId + "  ---> " + downloadInfo.courseId)
                downloadInfo.title = section.title
                downloadInfo.cover = mediaInfo.coverUrl
                downloadInfo.downloadStatus = 3
                downloadInfo.localPath = mediaInfo.savePath
                DatabaseManager.downloadInfoDao().update(downloadInfo)
            }
        } else {
            val downloadInfo = DownloadInfo()
            downloadInfo.title = section.title
            downloadInfo.cover = mediaInfo.coverUrl
            downloadInfo.videoPath = mediaInfo.vid
            downloadInfo.sectionId = section.id
            downloadInfo.chapterId = section.pid
            downloadInfo.courseId = section.course_id
            downloadInfo.downloadStatus = 3
            downloadInfo.localPath = mediaInfo.savePath
            DatabaseManager.downloadInfoDao().insertOrReplace(downloadInfo)
        }
    }

    // The label reflects isDownloadStart at this point; toggleAllDownloads keeps it in step
    // afterwards.
    override fun initData() {
        /*根据下载状态显示不同的状态值*/
        if (isDownloadStart) {
            tv_video_option.text = "全部暂停"
        } else {
            tv_video_option.text = "全部开始"
        }
        tv_video_option.setOnClickListener { toggleAllDownloads() }
        tv_video_cancel.setOnClickListener { v -> toggleEditMode(v) }
        tv_download_choose_all.setOnClickListener { v -> toggleChooseAll(v, !isChooseAll) }
        tv_download_delete.setOnClickListener { this.deleteSelected() }
        adapter?.setOnDeleteClickListener(object : AliyunDownloadAdapter.OnDeleteClickListener {
            // A started item is stopped; an item in any other status is stopped and then started.
            // Only the clicked row is redrawn.
            override fun onItemClick(index: Int, mediaInfo: AliyunDownloadMediaInfo) {
                if (mediaInfo.status == AliyunDownloadMediaInfo.Status.Start) {
                    downloadManager.stopDownloadMedia(mediaInfo)
                } else {
                    if (mediaInfo.status == AliyunDownloadMediaInfo.Status.Start) {
                        downloadManager.startDownloadMedia(mediaInfo)
                    } else {
                        downloadManager.stopDownloadMedia(mediaInfo)
                        downloadManager.startDownloadMedia(mediaInfo)
                    }
                }
                adapter?.refreshItem(index)

            }

            // Removing a row only recomputes the bottom bar counts here.
            override fun onDelete(info: AliyunDownloadMediaInfoBean) {
                updateBottomBar()
            }
        })

        updateEmptyState()
    }

    // Does nothing when the adapter is null. Each selected bean is stopped and removed in the
    // manager and its database row deleted; the adapter then drops the same beans, edit mode is
    // toggled via the cancel view's tag, and the empty state is rechecked.
    private fun deleteSelected() {
        val selected = adapter?.getSelectedItems()
        if (selected != null) {
            showLoadingDialog()
            for (item in selected) {
                downloadManager.stopDownloadMedia(item.info)
                downloadManager.removeDownloadMedia(item.info)

                // unique() expects at most one row per vid; any exception from the query or delete
                // is logged and the loop moves on to the next item.
                try {
                    val downloadInfo = DatabaseManager.downloadInfoQuery().where(DownloadInfoDao.Properties.VideoPath.eq(item.info.vid))
                            .unique()
                    if (downloadInfo != null) {
                        DatabaseManager.downloadInfoDao().delete(downloadInfo)
                    }
                } catch (e: Exception) {
                    Logger.errorWithTag("nan", ":[database exception]")
                }

            }
            adapter?.deleteSelected()
            updateBottomBar()
            toggleEditMode(tv_video_cancel)
            updateEmptyState()
            RxBus.get().post(RxBus.EventType.ON_DOWNLOAD_STATE_CHANGE, 1)
            dismissLoadingDialog()
        }
    }

    // Choose-all state comes from counts: selected equal to total sets tag "1" and isChooseAll
    // true, so an empty list also counts as all chosen (0 == 0). The delete button shows the count
    // and is clickable only when at least one row is selected, e.g. 2 of 5 gives the count text
    // and tag "0".
    private fun updateBottomBar() {
        val selects = adapter?.getSelectedItems()?.size!!
        val size = adapter?.itemCount
        if (selects == size) {
            tv_download_choose_all.tag = "1"
            tv_download_choose_all.text = "取消全选"
            isChooseAll = true
        } else {
            tv_download_choose_all.tag = "0"
            tv_download_choose_all.text = "全选"
            isChooseAll = false
        }

        if (selects > 0) {
            tv_download_delete.text = String.format(activity.resources.getString(R.string.download_delete_count), selects)
            tv_download_delete.setTextColor(activity.resources.getColor(R.color.color_E74A34))
            tv_download_delete.isClickable = true
        } else {
            tv_download_delete.text = "删除"
            tv_download_delete.setTextColor(activity.resources.getColor(R.color.color_999999))
            tv_download_delete.isClickable = false
        }
    }

    // Flips the view's tag and text and applies the selection to every row; updateBottomBar then
    // recomputes tag and text from the actual counts, and its result is what stays.
    private fun toggleChooseAll(v: View, isChooseAll:Boolean) {
        this.isChooseAll = isChooseAll
        if (v.tag == "1") {
            v.tag = "0"
            tv_download_choose_all.text = "全选"
        } else {
            v.tag = "1"
            tv_download_choose_all.text = "取消全选"
        }
        adapter?.selectAll(this.isChooseAll)
        updateBottomBar()
    }

    // Called when entering edit mode so each edit session starts with nothing selected.
    private fun resetChooseAll() {
        tv_download_choose_all.text = "全选"
        tv_download_choose_all.tag = "0"
        adapter?.selectAll(false)
        updateBottomBar()
    }

    // The view's tag holds the mode, "1" meaning editing. Leaving hides the option bar; entering
    // shows it and clears any earlier selection first.
    private fun toggleEditMode(v: View) {
        if (v.tag == "1") {
            v.tag = "0"
            tv_video_cancel.text = "编辑"
            ll_option.visibility = View.GONE
            adapter?.setEditMode(false)
        } else {
            v.tag = "1"
            tv_video_cancel.text = "取消"
            ll_option.visibility = View.VISIBLE
            resetChooseAll()
            adapter?.setEditMode(true)
        }

    }

    // Flips between pausing and resuming all items and persists the new state under
    // "isDownLoadStart". Pausing skips items already in Stop. Resuming calls startDownloadMedia on
    // every bean not already complete or started.
    private fun toggleAllDownloads() {

        Logger.errorWithTag("nan", "clickVideoOption " + isDownloadStart + "--")

        if (isDownloadStart) {
            tv_video_option?.text = "全部开始"
            isDownloadStart = false
            SP.put(MyApplication.appContext, "isDownLoadStart", isDownloadStart)
            if (mediaBeans.size>0) {
                for (item in mediaBeans) {
                    if (item.info.status != AliyunDownloadMediaInfo.Status.Stop) {
                        downloadManager.stopDownloadMedia(item.info)
                    }
                }
            }
            adapter?.refresh()
        } else {
            tv_video_option?.text = "全部暂停"
            isDownloadStart = true
            SP.put(MyApplication.appContext, "isDownLoadStart", isDownloadStart)

            // Unlike the resume path in initViews, items are started without being added to the
            // manager again.
            for (item in mediaBeans) {
                Logger.errorWithTag("nan", "item.status :[" + item.info.status + "]")
                if (item.info.status == AliyunDownloadMediaInfo.Status.Complete || item.info.status == AliyunDownloadMediaInfo.Status.Start) {
                    continue
                }
                downloadManager.startDownloadMedia(item.info)
            }

            adapter?.refresh()
        }
    }

    // Acts only once the adapter exists. An empty list shows the placeholder image and hides the
    // list and both option bars; a non-empty list shows the list and the top option bar but leaves
    // ll_option as toggleEditMode set it.
    private fun updateEmptyState() {
        val currentAdapter = adapter
        if (currentAdapter != null) {
            if (currentAdapter.itemCount <= 0) {
                iv_caching_video.visibility = View.VISIBLE
                rv_caching_video.visibility = View.GONE
                ll_video_option.visibility = View.GONE
                ll_option.visibility = View.GONE

            } else {
                iv_caching_video.visibility = View.GONE
                rv_caching_video.visibility = View.VISIBLE
                ll_video_option.visibility = View.VISIBLE
            }
        }

    }

    override fun onDestroy() {
        // Undoes the register calls in initViews so neither the bus nor the download manager
        // delivers events to this fragment.
        RxBus.get().unregister(RxBus.EventType.ON_KEY_ADD_DOWNLOAD_INFO_REFRESH, refreshDownloadInfo)
        downloadManager.removeDownloadInfoListener(downloadInfoListener)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
