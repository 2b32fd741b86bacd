/*
 * Shows each QuestionSection row with a Chinese-numeral index and title, plus progress as the
 * stored record_count out of question_count. Tapping a row opens PracticeActivity. It passes the
 * whole section list, the tapped position, the section and class ids and intentType 1. It adds
 * record_index and record_count only when the tapped item has progress.
 */
package com.quateno.lubo.ui.activity.practice.adapter

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quateno.lubo.R
import com.quateno.lubo.bean.QuestionSection
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.ui.activity.practice.PracticeActivity
import com.quateno.lubo.util.ChineseNumeral
import me.drakeet.multitype.ItemViewBinder

class SectionAdapter(private val classId: Long) : ItemViewBinder<QuestionSection, SectionAdapter.ViewHolder>() {

    /**
     * 创建HOLDER
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_practice_sections, parent, false))
    }

    /**
     * bind HOLDER
     */
    override fun onBindViewHolder(holder: ViewHolder, item: QuestionSection) {
        // The index is one-based, so the row at adapterPosition 2 is shown as the numeral for 3.
        val chinese = ChineseNumeral().toChinese((holder.adapterPosition + 1).toLong(), true)
        holder.indexView.text = String.format(holder.itemView.context.resources.getString(R.string.item_section_index), chinese, item?.title)
        // Progress is read from the database's copy of the section, not the bound item. When no
        // stored section is found, count falls back to 0, giving something like "0/20".
        val questionSection = DatabaseManager.loadQuestionSection(item?.id)
        val count = questionSection?.record_count ?: 0
        holder.countView.text = String.format(holder.itemView.context.resources.getString(R.string.item_section_index_count), count, item?.question_count)
    }

    /**
     * VIEW HOLDER
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val indexView: TextView
        internal val countView: TextView

        init {
            indexView = itemView.findViewById<TextView>(R.id.tv_section_index)
            countView = itemView.findViewById<TextView>(R.id.tv_section_count)
            itemView.setOnClickListener({
                val position = adapterPosition
                // While the list is being refreshed the row has no position, so the tap is dropped.
                if (position < 0) return@setOnClickListener
                //将List<E>强转为ArrayList<E>
                val data = getAdapter().items as? java.util.ArrayList<QuestionSection>
                // If the adapter's items are not an ArrayList, the safe cast yields null and the
                // !! throws. An ArrayList is needed so the whole list fits into one Intent extra.
                val section = data!![position]
                val intent = Intent(itemView.getContext(), PracticeActivity::class.java)
                intent.putExtra("sectionList", data)
                // This check uses the in-memory item's record_count, not the database value shown
                // in countView. Resume extras are sent only when it is above 0.
                if (section.record_count > 0) {
                    intent.putExtra("record_index", section.record_index)
                    intent.putExtra("record_count", section.record_count)
                }
                intent.putExtra("title", section.title)
                intent.putExtra("sectionPosition", position)
                intent.putExtra("sectionId", section.id)
                intent.putExtra("classId", classId)
                // intentType 1 is the value that PracticeAnswerCardFragment.openMarkPapers checks
                // before clearing this section's saved progress.
                intent.putExtra("intentType", 1)
                itemView.context.startActivity(intent)
            })
        }
    }
}
