package com.quateno.lubo.ui.activity.practice.adapter2

import android.app.Fragment
import android.app.FragmentManager
import android.support.v13.app.FragmentStatePagerAdapter
import com.quateno.lubo.bean.Question
import com.quateno.lubo.ui.activity.practice.fragment.PracticeAnswerCardFragment
import com.quateno.lubo.ui.activity.practice.fragment.PracticeItemFragment

/**
 * Page count equals the questions list size; the mode-4 check in getItem decides whether the last entry
 * becomes the answer card.
 */
class QuestionPagerAdapter(fm: FragmentManager, private val intentType: Int, private val mode: Int) : FragmentStatePagerAdapter(fm) {
    private var fragments: MutableList<Fragment>? = ArrayList()
    private var questions: ArrayList<Question>? = ArrayList()

    init {
        if (fragments == null) {
            fragments = ArrayList()
        } else {
            fragments!!.clear()
        }

        if (questions == null) {
            questions = ArrayList()
        } else
            questions!!.clear()
    }

    /**
     * Returns the adapter's own list, so changes made through it show up in the pager.
     */
    fun getQuestions(): List<Question>? {
        return questions
    }

    fun addQuestions(list: List<Question>?) {
        if (list != null) {
            questions!!.addAll(list)
        }
        // Runs even when list is null, so the pager refreshes either way.
        notifyDataSetChanged()
    }

    // Except in mode 4, the last page is the answer card and is not counted as a question
    override fun getItem(position: Int): Fragment {
        // Mode 4 has no answer card: every position is a question and the total is the full size.
        if (mode == 4) {
            val pageNumber = position + 1
            val question = questions!![position]
            return PracticeItemFragment.create(pageNumber, question, questions!!.size,
                    intentType, mode)
        }
        // With 11 entries, pages 1–10 show questions with total 10 and page 11 is the card; the
        // last entry's question is never shown.
        return if (position == questions!!.size - 1) {
            PracticeAnswerCardFragment()
        } else {
            val pageNumber = position + 1
            val question = questions!![position]
            PracticeItemFragment.create(pageNumber, question, questions!!.size - 1,
                    intentType, mode)
        }
    }

    override fun getCount(): Int {
        return questions?.size ?: 0
    }
}
