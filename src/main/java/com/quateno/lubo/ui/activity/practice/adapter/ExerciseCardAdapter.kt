/*
 * Shows each Question as a numbered exercise card and colours it by its exerciseState. The card
 * layout is the same one the answer cards use. The number is the holder's adapter position plus
 * one. A tap passes that position only to the optional OnExerciseCardClickListener, with no
 * EventBus event.
 */
package com.quateno.lubo.ui.activity.practice.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quateno.lubo.R
import com.quateno.lubo.bean.Question
import me.drakeet.multitype.ItemViewBinder

internal class ExerciseCardAdapter : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

  private var listener: OnExerciseCardClickListener? = null

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
    bindItem(holder as ExerciseCardHolder, item as Question)
  }

  override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
    return createHolder(inflater, parent)
  }

  protected fun createHolder(inflater: LayoutInflater, parent: ViewGroup): ExerciseCardHolder {
    val itemView = inflater.inflate(R.layout.item_answer_card, parent, false)
    return ExerciseCardHolder(itemView)
  }

  protected fun bindItem(holder: ExerciseCardHolder, item: Question) {
    // States 1 and 2 each get their own filled background with white text. Any other value falls
    // through to the round black border with color_999999 text.
    if (item.exerciseState == 1) {
      holder.numberView.setBackgroundResource(R.drawable.bg_choose_answer_select_1)
      holder.numberView
          .setTextColor(holder.itemView.context.resources.getColor(R.color.colorWhite))
    } else if (item.exerciseState == 2) {
      holder.numberView.setBackgroundResource(R.drawable.bg_choose_answer_select_2)
      holder.numberView
          .setTextColor(holder.itemView.context.resources.getColor(R.color.colorWhite))
    } else {
      holder.numberView.setBackgroundResource(R.drawable.bg_border_round_black)
      holder.numberView
          .setTextColor(holder.itemView.context.resources.getColor(R.color.color_999999))
    }
    // Position 0 shows "1", so the number follows list order and not the question id.
    val index = holder.adapterPosition + 1
    holder.numberView.text = index.toString()
  }

  fun setOnExerciseCardClickListener(listener: OnExerciseCardClickListener?) {
    this.listener = listener
  }

  internal inner class ExerciseCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val numberView: TextView

    init {
      this.numberView = itemView.findViewById(R.id.tv_answer_card_id)

      itemView.setOnClickListener {
        val adapterPosition = getAdapterPosition()
        // The position is handed over unchecked. The listener decides what a tapped index means.
        if (listener != null) {
          listener!!.onCardClick(adapterPosition)
        }
      }
    }
  }

  interface OnExerciseCardClickListener {
    fun onCardClick(position: Int)
  }
}
