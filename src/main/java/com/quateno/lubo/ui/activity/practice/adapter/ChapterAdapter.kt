/*
 * Binds QuestionChapter items into rows that show a Chinese-numeral chapter index, a formatted
 * question count and the title. One row is highlighted, chosen by selectedPosition and compared
 * with each holder's adapter position at bind time. Taps report the row position to an optional
 * OnChapterClickListener. Changing the selection only changes the stored field, so the highlight
 * moves only when rows are bound again.
 */
package com.quateno.lubo.ui.activity.practice.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.quateno.lubo.R
import com.quateno.lubo.bean.QuestionChapter
import com.quateno.lubo.util.ChineseNumeral
import me.drakeet.multitype.ItemViewBinder

internal class ChapterAdapter : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

  private var listener: OnChapterClickListener? = null
  /**
   * Starts at 0, so the first chapter is highlighted until setSelectedPosition is called.
   */
  private var selectedPosition: Int = 0

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
    bindItem(holder as ChapterHolder, item as QuestionChapter)
  }

  override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
    return createHolder(inflater, parent)
  }

  protected fun createHolder(inflater: LayoutInflater, parent: ViewGroup): ChapterHolder {
    val itemView = inflater.inflate(R.layout.item_practice_chapters, parent, false)
    return ChapterHolder(itemView)
  }

  /**
   * This does not refresh any row, so the caller must notify the adapter for the highlight to
   * move.
   */
  fun setSelectedPosition(position: Int) {
    this.selectedPosition = position
  }

  protected fun bindItem(holder: ChapterHolder, item: QuestionChapter) {
    // The row position plus one becomes a Chinese numeral; for example position 2 gives the
    // numeral for 3, which is then put into the item_chapter_index format string.
    val index = ChineseNumeral().toChinese((holder.adapterPosition + 1).toLong(), true)
    holder.indexView.text = String.format(holder.itemView.context.resources
        .getString(R.string.item_chapter_index), index)

    // question_count is put into the item_chapter_question_count format string as given.
    holder.countView.text = String.format(holder.itemView.context.resources
        .getString(R.string.item_chapter_question_count), item.question_count)
    holder.titleView.text = item.title

    // The comparison runs on every bind, so a reused row drops a stale highlight when its position
    // no longer matches.
    holder.itemLayout.isSelected = selectedPosition == holder.adapterPosition

  }

  fun setOnChapterClickListener(listener: OnChapterClickListener?) {
    this.listener = listener
  }

  internal inner class ChapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val indexView: TextView
    val countView: TextView
    val titleView: TextView
    val itemLayout: LinearLayout

    init {
      this.indexView = itemView.findViewById(R.id.tv_chapter_index)
      this.countView = itemView.findViewById(R.id.tv_chapter_count)
      this.titleView = itemView.findViewById(R.id.tv_chapter_title)
      this.itemLayout = itemView.findViewById(R.id.item_chapter)

      itemView.setOnClickListener {
        val adapterPosition = getAdapterPosition()
        // Passes the adapter position through as is, with no range check here.
        listener?.onChapterClick(adapterPosition)
      }
    }
  }

  interface OnChapterClickListener {
    fun onChapterClick(position: Int)
  }
}
