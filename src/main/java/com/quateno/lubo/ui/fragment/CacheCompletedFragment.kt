/*
 * Shows cached videos whose download status is 3 in a RecyclerView and lets the user select and
 * delete them. downloadList is the same list object given to DownloadAdapter. loadCompletedVideos
 * refills that list in place and notifies the adapter, both at startup and whenever the RxBus
 * cache-completed event fires. Edit mode and select-all are tracked by the tag values "1"/"0" on
 * the edit and choose-all views. updateSelectionState recomputes the labels and the delete button
 * from the adapter's selection after every change.
 */
package com.quateno.lubo.ui.fragment

import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.View

import com.aliyun.vodplayer.downloader.AliyunDownloadManager
import com.cydario.Logger
import com.quateno.dao.DownloadInfoDao
import com.quateno.lubo.MyApplication
import com.quateno.lubo.R
import com.quateno.lubo.adapter.DownloadAdapter
import com.quateno.lubo.bean.DownloadInfo
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.ui.mvp.BaseFragment
import com.quateno.lubo.util.AppHelper
import com.quateno.lubo.util.RxBus

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.fragment_cache_completed.*

/**
 * 缓存完成页面
 *
 */
class CacheCompletedFragment: BaseFragment() {
    private val layoutId: Int = R.layout.fragment_cache_completed
    /**缓存完成视频RxBus*/
    private lateinit var mVideoCompleted: Observable<Boolean>
    // Mirrors whether every item is selected; updateSelectionState rewrites it from the adapter's
    // counts after each change, so the choose-all click passes the negation of the last computed
    // state.
    private var allSelected: Boolean = false
    //适配器
    private var adapter: DownloadAdapter? = null
    //数据集合
    private var downloadList: ArrayList<DownloadInfo>? = null
    // Assigned only at the start of each deleteSelectedVideos call.
    private lateinit var mDownloadManager: AliyunDownloadManager

    override fun getLayoutId(): Int = layoutId

    override fun initViews() {

        // Created before loadCompletedVideos() so the query results land in it. The adapter is still null
        // here, so that call's notifyDataSetChanged() does nothing.
        downloadList = ArrayList()
        loadCompletedVideos()
        if (downloadList == null) return
        //设置RecycleView
        rv_cache_completed.layoutManager =LinearLayoutManager(activity)
        //设置分割线
        val decoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        decoration.setDrawable(ColorDrawable(ContextCompat.getColor(activity!!, R.color.color_666666)))
        rv_cache_completed.addItemDecoration(decoration)
        //设置适配器
        adapter = DownloadAdapter(activity!!, R.layout.item_download_complete, downloadList!!)
        rv_cache_completed.adapter = adapter
        //关闭item变化动画
        (rv_cache_completed.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // 更新数据
        adapter?.notifyDataSetChanged()
    }

    override fun initData() {
       bindClickListeners()
    }
    // Replaces the contents of the shared list rather than swapping the reference, so the adapter
    // keeps seeing the same object. It does not update the empty placeholder; only
    // updateEmptyState changes that.
    private fun loadCompletedVideos() {
        val list: List<DownloadInfo> = DatabaseManager.downloadInfoQuery()
            .where(DownloadInfoDao.Properties.DownloadStatus.eq(3))
                .distinct()
                .list()
        downloadList?.clear()
        downloadList?.addAll(list)
        adapter?.notifyDataSetChanged()
    }

    private fun bindClickListeners() {
        tv_completed_video_edit.setOnClickListener { toggleEditMode(it) }
        // Passes the opposite of the current state. For example, after all items were selected it
        // passes false, which clears every selection.
        tv_completed_choose_all.setOnClickListener {
            setAllSelected(it,!allSelected)
        }
        tv_completed_delete.setOnClickListener {
            deleteSelectedVideos()
        }
        //        对item点击监听
        adapter?.setOnDeleteClickListener(object : DownloadAdapter.OnDeleteClickListener {
            override fun onDelete(item: DownloadInfo) {
                // 更新选择状态
                updateSelectionState()
            }
        })
        // 检查是否有缓存完成的视频
        updateEmptyState()
    }

    // Removes each selected video from the database, from the download manager's active list and
    // from disk, then drops it from the adapter and toggles edit mode. If the adapter returns no
    // selection list, nothing runs and no loading dialog appears.
    private fun deleteSelectedVideos() {
        mDownloadManager = AliyunDownloadManager.getInstance(MyApplication.appContext)
        val selectedItems = adapter?.selectedItems
        selectedItems?.let {
            showLoadingDialog()
            for (downloadInfo in it) {
                try {
                    val downloadInfoDao = DatabaseManager.downloadInfoDao()
                    // unique() returns null when no row has this videoPath and throws when more
                    // than one does. The exception is caught below, so that item is skipped and
                    // the loop goes on.
                    val dbInfo = downloadInfoDao.queryBuilder()
                        .where(DownloadInfoDao.Properties.VideoPath.eq(downloadInfo.videoPath))
                        .unique()
                    if (dbInfo != null){
                        downloadInfoDao.delete(dbInfo)
                        // Downloads are matched by comparing their vid with the stored videoPath,
                        // and every match is removed from the manager.
                        if (mDownloadManager.downloadingMedias != null){
                            for (downloadingMedia in mDownloadManager.downloadingMedias) {
                                if (dbInfo.videoPath == downloadingMedia.vid) {
                                    mDownloadManager.removeDownloadMedia(downloadingMedia)
                                }
                            }
                        }
                        //删除缓存文件
                        AppHelper.deleteRecursively(dbInfo.localPath)
                    }
                } catch (e: Exception) {
                    Logger.errorWithTag("nan" ,":[database exception]")
                }
            }
            // 从适配器中移除选中的项目
            adapter?.deleteSelected()
            // 更新选择状态
            updateSelectionState()
            // 检查是否还有缓存的视频
            updateEmptyState()
            // Flips the edit view's tag, so if edit mode is on (tag "1") it is switched off and
            // the option bar is hidden.
            toggleEditMode(tv_completed_video_edit)

            dismissLoadingDialog()
        }
    }

    // The tag is flipped from its own previous value, not from selected. updateSelectionState at
    // the end rewrites the tag, text and allSelected from the real counts.
    private fun setAllSelected(view: View ,selected: Boolean) {
        allSelected = selected
        when(view.tag){
            "1" -> {
                view.tag = "0"
                tv_completed_choose_all.text = "全选"
            }
            else -> {
                view.tag = "1"
                tv_completed_choose_all.text = "取消全选"
            }
        }
        adapter?.selectAll(allSelected)
        updateSelectionState()
    }

    // Tag "1" on the edit view means edit mode is on. Entering edit mode clears any earlier
    // selection before the adapter switches modes. Leaving it hides the option bar but does not
    // call resetSelection.
    private fun toggleEditMode(view : View) {
                when(view.tag){
                    "1" -> {
                        view.tag = "0"
                        tv_completed_video_edit.text = "编辑"
                        ll_completed_option.visibility = View.GONE
                        adapter?.setEditMode(false)
                    }
                    else -> {
                        view.tag = "1"
                        tv_completed_video_edit.text = "取消"
                        ll_completed_option.visibility = View.VISIBLE
                        // 编辑模式开启时重置选择状态
                        resetSelection()
                        adapter?.setEditMode(true)
                    }
                }
    }

    private fun resetSelection() {
        tv_completed_choose_all.text = "全选"
        tv_completed_choose_all.tag = "0"
        adapter?.selectAll(false)
        updateSelectionState()
    }

    // Example: with 3 items and 3 selected, choose-all gets tag "1" and "取消全选". With 1 selected,
    // it gets "0" and "全选", and the delete button shows 1 through download_delete_count, turns red
    // and becomes clickable.
    private fun updateSelectionState() {
        val selectedItems = adapter?.selectedItems
        val selectedCount = selectedItems?.size!!
        // 检查是否全选
        if (selectedCount == adapter?.itemCount) {
            tv_completed_choose_all.tag = "1"
            tv_completed_choose_all.text = "取消全选"
            allSelected = true
        } else {
            tv_completed_choose_all.tag = "0"
            tv_completed_choose_all.text = "全选"
            allSelected = false
        }
        // 更新删除按钮状态
        if (selectedCount > 0) {
            tv_completed_delete.text = String.format(activity!!.resources.getString(R.string.download_delete_count), selectedCount)
            tv_completed_delete.setTextColor(activity!!.resources.getColor(R.color.color_E74A34))
            tv_completed_delete.isClickable = true
        } else {
            tv_completed_delete.text = "删除"
            tv_completed_delete.setTextColor(activity!!.resources.getColor(R.color.color_999999))
            tv_completed_delete.isClickable = false
        }
    }
    // Returns early until initViews has made the adapter. When items exist, ll_completed_option is
    // left unchanged because its visibility follows edit mode.
    private fun updateEmptyState() {
        if (adapter == null) return
        if(adapter!!.itemCount <= 0){
            iv_cache_completed.visibility = View.VISIBLE
            rv_cache_completed.visibility = View.GONE
            ll_completed_option.visibility = View.GONE
            ll_completed_video_option.visibility = View.GONE
        } else {
            iv_cache_completed.visibility = View.GONE
            rv_cache_completed.visibility = View.VISIBLE
            ll_completed_video_option.visibility = View.VISIBLE
        }
    }
    override fun initListeners() {
        // The returned Observable is kept so onDestroy can unregister the same instance; onDestroy
        // relies on this having run because the field is lateinit.
        mVideoCompleted = RxBus.get().register(RxBus.EventType.ON_KEY_VIDEO_CACHE_COMPLETED)
        mVideoCompleted.subscribe(Consumer{
            Logger.errorWithTag("nan" ,"缓存完成 :[$it]")
            // Handler() binds to the Looper of the thread running this callback, so the reload
            // runs on that thread after the callback returns.
            Handler().post{
                loadCompletedVideos()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        //移除缓存完成观察者
        RxBus.get().unregister(RxBus.EventType.ON_KEY_VIDEO_CACHE_COMPLETED ,(mVideoCompleted))
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Recomputes the placeholder each time the fragment becomes visible, since reloads triggered
    // by the RxBus event do not.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser){
            updateEmptyState()
        }
    }

}
