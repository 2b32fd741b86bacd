/*
 * Binds in-progress downloads, each wrapped in an AliyunDownloadMediaInfoBean, to rows of
 * BaseRecyclerAdapter, and keeps the edit-mode selection on each bean's choose flag. The host
 * screen calls setEditMode, selectAll, getSelectedItems and deleteSelected on the same MutableList
 * the base adapter displays. Each call that changes state redraws the whole list, while
 * refreshItem redraws a single row by index.
 */
package com.quateno.lubo.adapter

import android.content.Context
import android.text.format.Formatter
import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo
import com.quateno.lubo.R
import com.quateno.lubo.bean.AliyunDownloadMediaInfoBean

/**
 * 正在缓存列表：每行显示标题、进度、大小和状态。点一行暂停或继续；编辑模式下点一行勾选或取消，供删除。
 */
class AliyunDownloadAdapter(context: Context, layoutId: Int, private val items: MutableList<AliyunDownloadMediaInfoBean>) :
        BaseRecyclerAdapter<AliyunDownloadMediaInfoBean>(context, layoutId, items) {

    /**
     * onItemClick fires only outside edit mode, with the row's position at click time. onDelete
     * fires only in edit mode, after the bean's choose flag has already been toggled, so the
     * listener sees the new state.
     */
    interface OnDeleteClickListener {
        fun onItemClick(index: Int, mediaInfo: AliyunDownloadMediaInfo)
        fun onDelete(info: AliyunDownloadMediaInfoBean)
    }

    private var listener: OnDeleteClickListener? = null
    private var editMode = false

    fun setOnDeleteClickListener(listener: OnDeleteClickListener) {
        this.listener = listener
    }

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        refresh()
    }

    fun selectAll(choose: Boolean) {
        items.forEach { it.isChoose = choose }
        refresh()
    }

    /**
     * Returns a new list; the beans stay in items until deleteSelected removes them.
     */
    fun getSelectedItems(): List<AliyunDownloadMediaInfoBean> = items.filter { it.isChoose }

    fun deleteSelected() {
        // Removing from the shared list changes getItemCount at once; the full refresh that
        // follows is needed because the positions of the remaining rows shift.
        items.removeAll { it.isChoose }
        refresh()
    }

    fun refreshItem(index: Int) {
        notifyItemChanged(index)
    }

    override fun bindItem(holder: RecyclerViewHolder, position: Int, item: AliyunDownloadMediaInfoBean) {
        val info = item.info
        holder.findView<TextView>(R.id.tv_download_title).text = info.title
        holder.findView<ProgressBar>(R.id.pb_download_progress).progress = info.progress
        holder.findView<TextView>(R.id.tv_download_size).text = Formatter.formatFileSize(holder.itemView.context, info.size)
        // Only Start shows the percentage as text, e.g. progress 42 gives 缓存中 42%.
        holder.findView<TextView>(R.id.tv_download_status).text = when (info.status) {
            AliyunDownloadMediaInfo.Status.Start -> "缓存中 ${info.progress}%"
            AliyunDownloadMediaInfo.Status.Wait -> "等待中"
            AliyunDownloadMediaInfo.Status.Stop -> "已暂停"
            AliyunDownloadMediaInfo.Status.Error -> "缓存出错"
            AliyunDownloadMediaInfo.Status.Complete -> "已完成"
            else -> "准备中"
        }
        val choose = holder.findView<CheckBox>(R.id.cb_download_choose)
        choose.visibility = if (editMode) View.VISIBLE else View.GONE
        choose.isChecked = item.isChoose
        // A new click listener is set on every bind, so the closure always holds the bean now
        // shown in this recycled row.
        holder.itemView.setOnClickListener {
            if (editMode) {
                item.isChoose = !item.isChoose
                choose.isChecked = item.isChoose
                listener?.onDelete(item)
            } else {
                // adapterPosition is read at click time rather than the bound position, so it
                // stays correct after rows above are removed; it is NO_POSITION (-1) while the row
                // is being laid out anew.
                listener?.onItemClick(holder.adapterPosition, info)
            }
        }
    }
}
