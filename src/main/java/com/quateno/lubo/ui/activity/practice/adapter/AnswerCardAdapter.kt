/*
 * Shows each Question as a numbered answer-card cell in a MultiType list. A cell is hidden when
 * the question's id is null or 0. Otherwise it shows the holder's adapter position plus one, and
 * it is marked selected once the question has a non-empty chosen answer. A tap posts
 * ON_QUESTION_JUMP_TO_PAGE with the tapped position on the shared EventBus, then calls the
 * optional listener, whose onJumpToQuestion carries no position.
 */
package com.quateno.lubo.ui.activity.practice.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quateno.lubo.R
import com.quateno.lubo.bean.Question
import com.quateno.lubo.util.EventBus
import me.drakeet.multitype.ItemViewBinder

internal class AnswerCardAdapter : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

  private var listener: OnCardClickListener? = null

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
    bindItem(holder as AnswerCardHolder, item as Question)
  }

  override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
    return createHolder(inflater, parent)
  }

  protected fun createHolder(inflater: LayoutInflater, parent: ViewGroup): AnswerCardHolder {
    val itemView = inflater.inflate(R.layout.item_answer_card, parent, false)
    return AnswerCardHolder(itemView)
  }

  protected fun bindItem(holder: AnswerCardHolder, item: Question) {
    val chooseAnswer = item.chooseAnswer
    // A null id and an id of 0 both hide the number, so the cell takes no visible space in the
    // card grid.
    if(item.id != null && item.id!! != 0L) {
      holder.numberView.visibility = View.VISIBLE
      // The selected state drives the cell's look from the layout, for example a question whose
      // chosen answer is empty stays unselected.
      holder.numberView.isSelected = chooseAnswer != null && !chooseAnswer.isEmpty()
      // The number comes from the row's position, not from the question id, so position 0 shows
      // "1".
      val index = holder.adapterPosition + 1
      holder.numberView.text = index.toString()
    } else {
      holder.numberView.visibility = View.GONE
    }
  }

  fun setOnCardClickListener(listener: OnCardClickListener?) {
    this.listener = listener
  }

  internal inner class AnswerCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val numberView: TextView

    init {
      this.numberView = itemView.findViewById(R.id.tv_answer_card_id)

      itemView.setOnClickListener {
        val adapterPosition = getAdapterPosition()
        // The page jump goes out on the EventBus before the listener runs, and the listener gets
        // no position of its own.
        EventBus.getInstance().post(EventBus.EventType.ON_QUESTION_JUMP_TO_PAGE, adapterPosition)

        listener?.onJumpToQuestion()
      }
    }
  }

  interface OnCardClickListener {
    fun onJumpToQuestion()
  }
}
