/*
 * Renders the Answer options of one Question as rows and handles taps on them. When questionType
 * is 4 the options are read-only, and each option is coloured by comparing its id with the
 * question's correct answer ids and chosen answer ids. Otherwise each row shows the state stored
 * in its own Answer.type. A tap rewrites those types across the list according to selectMode,
 * calls the listener, and rebinds every row. Answer.type is the shared state: the click handler
 * writes it and bindItem reads it.
 */
package com.quateno.lubo.ui.activity.practice.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cydario.Logger
import com.quateno.lubo.R
import com.quateno.lubo.bean.Answer
import com.quateno.lubo.bean.Question
import me.drakeet.multitype.ItemViewBinder

/**
 * The question is fixed per adapter, and its answer and chooseAnswer lists drive only the
 * questionType 4 colouring.
 */
internal class OptionAdapter(private var questionType: Int, private val selectMode: Int, private val question: Question) : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

  private var listener: OnOptionClickListener? = null

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
    bindItem(holder as OptionHolder, item as Answer)
  }

  override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
    return createHolder(inflater, parent)
  }

  protected fun createHolder(inflater: LayoutInflater, parent: ViewGroup): OptionHolder {
    val itemView = inflater.inflate(R.layout.item_question_option, parent, false)
    return OptionHolder(itemView)
  }

  protected fun bindItem(holder: OptionHolder, item: Answer) {
    holder.textView.text = item.answer
    if (questionType == 4) {
      // Options are read-only here; highlight the correct and the wrongly chosen ones
      holder.itemView.isClickable = false
      val chooseAnswer = question.chooseAnswer

      if (chooseAnswer != null && !chooseAnswer.isEmpty()) {
        // chosenCorrect becomes true only when this option's id is both a correct answer and a
        // chosen one.
        var chosenCorrect = false
        //如果選項包含在正確答案中那麽就設置選項為色確
        for (answer in question.answer) {
          for (choose in chooseAnswer) {
            if (answer == choose) {
              // Ids are compared as strings, and a null item.id throws here. With answers
              // ["2","3"] and chosen ["3"], option 3 is marked CORRECT.
              if (item.id!!.toString() == answer) {
                applyState(holder, CORRECT)
                chosenCorrect = true
              }
            }
          }
        }
        if (!chosenCorrect) {
          // Neither correct nor chosen keeps this look, not a reused row's.
          applyState(holder, NORMAL)
          //如果選項爲正確答案中的一項,設置爲色確
          for (answer in question.answer) {
            // In the same example, option 2 is correct but was not chosen, so it still shows
            // CORRECT.
            if (item.id!!.toString() == answer) {
              applyState(holder, CORRECT)
            }
          }
          //如果選項爲你選擇的答案,設置爲背景爲色錯
          for (choose in chooseAnswer) {
            // This runs after the CORRECT pass, so only a chosen option outside the correct
            // answers ends as ERROR; for example, with chosen ["5"], option 5 shows ERROR.
            if (item.id!!.toString() == choose) {
              applyState(holder, ERROR)
            }
          }
        }
      } else {
        applyState(holder, NORMAL)
        for (answer in question.answer) {
          // With nothing chosen, each answer string is parsed as a Long, which throws on
          // non-numeric text, so "03" matches option id 3 here.
          if (java.lang.Long.parseLong(answer) == item.id) {
            applyState(holder, CORRECT)
          }
        }
      }
    } else {
      holder.itemView.isClickable = true
      // Outside review mode, the row shows whatever Answer.type holds. A value outside 1 to 4
      // takes the else branch of applyState.
      applyState(holder, item.type)
    }
  }

  /**
   * applyState maps each state constant to a background, a text colour and a right-hand icon.
   */
  private fun applyState(holder: OptionHolder, stateMode: Int) {
    when (stateMode) {
      NORMAL -> {
        holder.textView.setBackgroundColor(holder.itemView.context.resources.getColor(R.color.color_F9F9F9))
        holder.textView.setTextColor(holder.itemView.context.resources.getColor(R.color.color_333333))
        // Clearing the compound drawables removes a tick or cross left by a reused row.
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        //normal state
      }
      SELECTED -> {
        //selected state
        holder.textView.setBackgroundResource(R.drawable.bg_question_option_choose)
        holder.textView.setTextColor(holder.itemView.context.resources.getColor(R.color.color_5270D1))
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
      }
      CORRECT -> {
        //correct state
        holder.textView.setBackgroundResource(R.drawable.bg_question_option_right)
        holder.textView.setTextColor(holder.itemView.context.resources.getColor(R.color.color_6BCC9B))
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_practice_right, 0)
      }
      ERROR -> {
        //error state
        holder.textView.setBackgroundResource(R.drawable.bg_question_option_wrong)
        holder.textView.setTextColor(holder.itemView.context.resources.getColor(R.color.color_E7615F))
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_practice_wrong, 0)
      }
      else -> {
        //normal state
        holder.textView.setBackgroundColor(holder.itemView.context.resources.getColor(R.color.color_F9F9F9))
        holder.textView.setTextColor(holder.itemView.context.resources.getColor(R.color.color_333333))
      }
    }
  }

  fun setOnOptionClickListener(listener: OnOptionClickListener?) {
    this.listener = listener
  }

  inner class OptionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val textView: TextView

    init {
      this.textView = itemView.findViewById(R.id.tv_q_option)

      itemView.setOnClickListener {
        Logger.errorWithTag("nan", "adapterPosition:[" + adapterPosition + "]")
        val adapterPosition = getAdapterPosition()
        // A negative position means the row is not in the adapter at that moment, so the tap is
        // ignored.
        if (adapterPosition < 0) {
          return@setOnClickListener
        }
        val adapter = getAdapter()
        // The cast assumes every item in the hosting list is an Answer; any other item type
        // throws.
        val item = adapter.items[adapterPosition] as Answer
        // SINGLE and CHOOSE act the same way: every option is cleared, then the tapped one is
        // selected. MULTI toggles only the tapped one, so tapping a selected option twice in MULTI
        // leaves it NORMAL.
        if (selectMode == SINGLE) {
          for (answer in adapter.items as List<Answer>) {
            answer.type = NORMAL
          }
          item.type = SELECTED
        } else if (selectMode == MULTI) {
          if (item.type == SELECTED) {
            item.type = NORMAL
          } else {
            item.type = SELECTED
          }
        } else if (selectMode == CHOOSE) {
          for (answer in adapter.items as List<Answer>) {
            answer.type = NORMAL
          }
          item.type = SELECTED
        }
        // The listener sees the updated type before notifyDataSetChanged is called.
        if (listener != null) {
          listener!!.onOptionClick(item)
        }
        // A full refresh repaints every row, because the clearing loops can change options other
        // than the tapped one.
        adapter.notifyDataSetChanged()
      }
    }
  }

  fun interface OnOptionClickListener {
    fun onOptionClick(answer: Answer)
  }

  companion object {

    /**
     * The select modes and the option states use separate numbering, so MULTI and SELECTED share
     * the value 2 with no link between them.
     */
    private const val MULTI = 2
    private const val SINGLE = 1
    private const val CHOOSE = 3

    private const val NORMAL = 1
    private const val SELECTED = 2
    private const val CORRECT = 3
    private const val ERROR = 4
  }
}
