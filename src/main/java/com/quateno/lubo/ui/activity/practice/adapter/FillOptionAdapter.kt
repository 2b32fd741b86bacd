/*
 * Binds each Answer to a fill-in option row built from item_question_fills_option. Every bind
 * hides the text input and shows the hint view. The Answer itself is not read when binding. The
 * holder looks up the option, hint and input views once, when it is created.
 */
package com.quateno.lubo.ui.activity.practice.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.quateno.lubo.R
import com.quateno.lubo.bean.Answer
import me.drakeet.multitype.ItemViewBinder

/**
 * 答案输入的选项adapter
 */
class FillOptionAdapter : ItemViewBinder<Any, RecyclerView.ViewHolder>() {


  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
    bindItem(holder as FillOptionHolder, item as Answer)
  }

  override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
    return createHolder(inflater, parent)
  }

  protected fun createHolder(inflater: LayoutInflater, parent: ViewGroup): FillOptionHolder {
    val itemView = inflater.inflate(R.layout.item_question_fills_option, parent, false)
    return FillOptionHolder(itemView)
  }

  /**
   * Each bind returns the row to the hint-only look, whatever the row showed before it was reused.
   */
  protected fun bindItem(holder: FillOptionHolder, item: Answer) {
    holder.inputView.visibility = View.GONE
    holder.hintView.visibility = View.VISIBLE
  }

  inner class FillOptionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val optionView: TextView
    /**
     * hintView can be set only inside the holder, and only its init block assigns it.
     */
    var hintView: TextView
      private set
    val inputView: EditText

    init {
      this.optionView = itemView.findViewById(R.id.tv_q_option)
      this.hintView = itemView.findViewById(R.id.tv_q_option_hint)
      this.inputView = itemView.findViewById(R.id.et_input_answer)
    }
  }
}
