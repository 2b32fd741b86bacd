/*
 * Shows the chapters of the course whose id comes from the host activity's intent in an expandable
 * list, with every chapter group opened at start.
 */
package com.quateno.lubo.ui.fragment

import com.quateno.lubo.R
import com.quateno.lubo.adapter.ChapterExAdapter
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.ui.mvp.BaseFragment

import kotlinx.android.synthetic.main.fragment_catalog.*

/**
 * 课程详情目录Fragment
 * 展示课程章节列表
 */
class CatalogFragment: BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_catalog

    override fun initViews() {
        val courseId = activity!!.intent.getLongExtra("courseId", -1L)
        var course = DatabaseManager.courseDao().load(courseId)
        courseCatalog.setAdapter(ChapterExAdapter(activity!!, course.getChapters(), 0))
        // count is the number of chapter groups, so each one starts expanded.
        for(i in 0 until courseCatalog.count) {
            courseCatalog.expandGroup(i)
        }
    }

    override fun initData() {
    }
    override fun initListeners() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
