/*
 * Shows completed downloads and keeps the edit-mode selection as a set of row ids inside the
 * adapter rather than on the items. selectAll, selectedItems and deleteSelected all match those
 * ids against the current items list, so whether a row is selected depends only on its id.
 */
package com.quateno.lubo.adapter

import android.content.Context
import android.text.format.Formatter
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.quateno.lubo.R
import com.quateno.lubo.bean.DownloadInfo
import java.io.File

/**
 * 缓存完成列表：每行显示标题和文件大小；编辑模式下点一行勾选或取消，供删除。
 */
class DownloadAdapter(context: Context, layoutId: Int, private val items: MutableList<DownloadInfo>) :
        BaseRecyclerAdapter<DownloadInfo>(context, layoutId, items) {

    interface OnDeleteClickListener {
        fun onDelete(item: DownloadInfo)
    }

    private var listener: OnDeleteClickListener? = null
    private var editMode = false
    // Kept by row id, since the fragment refills the list with new objects.
    private val selectedIds = HashSet<Long>()

    /**
     * Returns selected rows in list order; ids with no matching row in items are ignored.
     */
    val selectedItems: List<DownloadInfo>
        get() = items.filter { selectedIds.contains(it.id) }

    fun setOnDeleteClickListener(listener: OnDeleteClickListener) {
        this.listener = listener
    }

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        refresh()
    }

    /**
     * Clearing first makes selectAll(false) an empty selection and selectAll(true) exactly the ids
     * now in the list.
     */
    fun selectAll(choose: Boolean) {
        selectedIds.clear()
        if (choose) items.forEach { selectedIds.add(it.id) }
        refresh()
    }

    fun deleteSelected() {
        items.removeAll { selectedIds.contains(it.id) }
        // Cleared after removal so that no ids linger for rows that are gone.
        selectedIds.clear()
        refresh()
    }

    override fun bindItem(holder: RecyclerViewHolder, position: Int, item: DownloadInfo) {
        holder.findView<TextView>(R.id.tv_complete_title).text = item.title
        // A null localPath shows 0 bytes. File.length also returns 0 for a missing file, so a
        // cache deleted from disk shows 0 B instead of failing.
        holder.findView<TextView>(R.id.tv_complete_size).text =
                Formatter.formatFileSize(holder.itemView.context, if (item.localPath == null) 0 else File(item.localPath).length())
        val choose = holder.findView<CheckBox>(R.id.cb_complete_choose)
        choose.visibility = if (editMode) View.VISIBLE else View.GONE
        choose.isChecked = selectedIds.contains(item.id)
        // Outside edit mode a click does nothing.
        holder.itemView.setOnClickListener {
            if (editMode) {
                // Set.remove returns false when the id was not selected, so one call both tests
                // and unselects. For example, with id 7 absent it is added, and with it present it
                // is removed.
                if (!selectedIds.remove(item.id)) selectedIds.add(item.id)
                choose.isChecked = selectedIds.contains(item.id)
                listener?.onDelete(item)
            }
        }
    }
}
