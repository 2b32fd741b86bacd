/*
 * Lets the user tick lessons of a course and hands their videos to the Aliyun downloader.
 * initViews loads every section of every chapter of the course into one list and pre-ticks the
 * lesson the caller passed. startDownload puts the ticked lessons into pending, keyed by video id,
 * and asks the downloader to prepare each one with the credentials from the STS extra.
 * PrepareListener then drains pending as preparations succeed or fail, moving successes into
 * queued and into DownloadInfo rows. It closes the page once a success empties pending.
 */
package com.quateno.lubo.ui.activity

import android.support.v7.widget.LinearLayoutManager
import android.widget.CheckBox
import android.widget.TextView
import com.aliyun.vodplayer.downloader.AliyunDownloadInfoListener
import com.aliyun.vodplayer.downloader.AliyunDownloadManager
import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo
import com.aliyun.vodplayer.media.AliyunVidSts
import com.google.gson.Gson
import com.quateno.dao.DownloadInfoDao
import com.quateno.lubo.MyApplication
import com.quateno.lubo.R
import com.quateno.lubo.adapter.BaseRecyclerAdapter
import com.quateno.lubo.adapter.RecyclerViewHolder
import com.quateno.lubo.bean.DownloadInfo
import com.quateno.lubo.bean.Section
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.ui.mvp.BaseActivity
import com.quateno.lubo.util.EventBus
import com.quateno.lubo.util.RxBus
import kotlinx.android.synthetic.main.activity_add_download.*

/**
 * 添加缓存：列出课程的小节，勾选后用播放页传来的STS凭证交给下载器缓存。
 * Extras: courseId, sectionId (checked at the start), chapterId, STS (AliyunVidSts as JSON).
 */
class AddDownloadActivity : BaseActivity() {

    private val sections = ArrayList<Section>()
    // Ids of ticked sections. Being a set, one tap toggles membership instead of adding
    // duplicates.
    private val chosen = HashSet<Long>()
    // vids handed to the downloader by this page and not prepared yet
    private val pending = HashMap<String, Section>()
    // vids queued by this page and not finished yet
    private val queued = HashSet<String>()
    private var sts: String? = null

    override fun getLayoutId(): Int = R.layout.activity_add_download

    override fun initViews() {
        iv_back.setOnClickListener { finish() }
        sts = intent.getStringExtra("STS")
        // A missing sectionId extra yields 0, which is ticked but matches no row unless some
        // section has id 0.
        chosen.add(intent.getLongExtra("sectionId", 0))
        val course = DatabaseManager.courseDao().load(intent.getLongExtra("courseId", 0))
        // A course not found leaves the list empty. Chapters are walked in their stored order, so
        // sections appear grouped by chapter.
        course?.chapters?.forEach { sections.addAll(it.sections) }
        rv_add_download.layoutManager = LinearLayoutManager(this)
        rv_add_download.adapter = object : BaseRecyclerAdapter<Section>(this, R.layout.item_add_download, sections) {
            override fun bindItem(holder: RecyclerViewHolder, position: Int, item: Section) {
                holder.findView<TextView>(R.id.tv_add_download_title).text = item.title
                val box = holder.findView<CheckBox>(R.id.cb_add_download)
                box.isChecked = chosen.contains(item.id)
                holder.itemView.setOnClickListener {
                    // remove returns false when the id was not ticked, and only then is it added,
                    // so one tap flips the state. The box is then set from the set rather than
                    // from its own previous state.
                    if (!chosen.remove(item.id)) chosen.add(item.id)
                    box.isChecked = chosen.contains(item.id)
                }
            }
        }
        btn_add_download.setOnClickListener { startDownload() }
    }

    private fun startDownload() {
        val downloadManager = AliyunDownloadManager.getInstance(MyApplication.appContext)
        for (section in sections) {
            // Sections without a video, and videos already cached or caching, are left out.
            if (!chosen.contains(section.id) || section.videoPath.isNullOrEmpty()) continue
            if (DatabaseManager.downloadInfoQuery().where(DownloadInfoDao.Properties.VideoPath.eq(section.videoPath)).count() > 0) continue
            // Keyed by video id, so two ticked sections sharing one video leave only the later
            // section in pending.
            pending[section.videoPath] = section
        }
        if (pending.isEmpty()) {
            showToast("请选择未缓存的小节")
            return
        }
        showLoading()
        // Registered before the prepare calls below, so the listener is already in place when the
        // downloader answers.
        downloadManager.addDownloadInfoListener(PrepareListener(downloadManager))
        val gson = Gson()
        for (section in pending.values) {
            // The JSON is parsed again for each section, so every prepare call gets its own
            // AliyunVidSts. A null extra makes fromJson return null, and an empty AliyunVidSts is
            // used instead.
            val vidSts = gson.fromJson(sts, AliyunVidSts::class.java) ?: AliyunVidSts()
            vidSts.vid = section.videoPath
            vidSts.title = section.title
            downloadManager.prepareDownloadMedia(vidSts)
        }
    }

    /**
     * Queues each prepared video of this page, records it as caching (status 1) and tells the caching
     * list; when all are queued the player is told and the page closes. The downloader keeps its
     * listeners, so this one answers only for the videos of this page.
     */
    private inner class PrepareListener(private val downloadManager: AliyunDownloadManager) : AliyunDownloadInfoListener {
        override fun onPrepared(infos: List<AliyunDownloadMediaInfo>) {
            for (info in infos) {
                // infos may include videos queued by other pages. remove returns null for those
                // and they are skipped, so each vid of this page is handled once.
                val section = pending.remove(info.vid) ?: continue
                downloadManager.addDownloadMedia(info)
                downloadManager.startDownloadMedia(info)
                queued.add(info.vid)
                val downloadInfo = DownloadInfo()
                downloadInfo.title = section.title
                downloadInfo.videoPath = info.vid
                downloadInfo.sectionId = section.id
                downloadInfo.chapterId = section.pid
                downloadInfo.courseId = section.course_id
                // 1 marks the row as caching; onCompletion later moves it to 3.
                downloadInfo.downloadStatus = 1
                DatabaseManager.downloadInfoDao().insert(downloadInfo)
                RxBus.get().post(RxBus.EventType.ON_KEY_ADD_DOWNLOAD_INFO_REFRESH, info)
                // Checked inside the loop, so the page closes on the success that empties pending.
                // If a failure empties it instead, loading is only hidden and the page stays open.
                if (pending.isEmpty()) {
                    hideLoading()
                    EventBus.getInstance().post(EventBus.EventType.ADD_DOWNLOAD_SUCCESS, 1)
                    finish()
                }
            }
        }

        override fun onError(info: AliyunDownloadMediaInfo, code: Int, msg: String, requestId: String) {
            // Errors for vids not in pending, such as those of other pages or ones already
            // prepared, are ignored.
            if (pending.remove(info.vid) == null) return
            showToast("${info.title}缓存失败")
            if (pending.isEmpty()) hideLoading()
        }

        override fun onStart(info: AliyunDownloadMediaInfo) {}
        override fun onProgress(info: AliyunDownloadMediaInfo, percent: Int) {}
        override fun onStop(info: AliyunDownloadMediaInfo) {}
        // Records a finished video (status 3, its file) also while the cache page is closed.
        override fun onCompletion(info: AliyunDownloadMediaInfo) {
            // queued belongs to this instance, so a completion is recorded only by the listener of
            // the page that queued the vid, and only once.
            if (!queued.remove(info.vid)) return
            // Every row with this video id is updated, not only the one this page inserted.
            for (downloadInfo in DatabaseManager.downloadInfoQuery().where(DownloadInfoDao.Properties.VideoPath.eq(info.vid)).list()) {
                downloadInfo.downloadStatus = 3
                downloadInfo.localPath = info.savePath
                DatabaseManager.downloadInfoDao().update(downloadInfo)
            }
        }

        override fun onWait(info: AliyunDownloadMediaInfo) {}
        override fun onM3u8IndexUpdate(info: AliyunDownloadMediaInfo, index: Int) {}
    }
}
