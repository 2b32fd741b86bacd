/*
 * Shows the chapters and sections of one course as an expandable list and handles a tapped
 * section. initViews reads the course id and chapter type from the arguments that newInstance
 * builds, loads the course from the database, sorts its chapters in place and then hands that same
 * list to the adapter. Because of that order, the group positions the listener receives index the
 * sorted list. A tap saves the chapter and section ids under keys prefixed by the course id. For
 * type 2 it then plays the section in place through an event; any other type opens PlayActivity
 * and closes the current activity.
 */
package com.quateno.lubo.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ExpandableListView
import com.cydario.Logger
import com.quateno.lubo.R
import com.quateno.lubo.adapter.ChapterExAdapter
import com.quateno.lubo.bean.Course
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.ui.activity.PlayActivity
import com.quateno.lubo.ui.mvp.BaseFragment
import com.quateno.lubo.util.ChapterComparator
import com.quateno.lubo.util.EventBus
import com.quateno.lubo.util.SpUtils
import kotlinx.android.synthetic.main.fragment_previous_courses.*
import java.util.Collections

class PreviousCoursesFragment : BaseFragment() {
    companion object Factory {
        /**
         * The keys written here must match the ones initViews reads; a missing key reads back as
         * 0.
         */
        fun newInstance(courseId: Long,type: Int): PreviousCoursesFragment {
            val args = Bundle()
            val fragment = PreviousCoursesFragment()
            args.putLong("courseId", courseId)
            args.putInt("type", type)
            fragment.arguments = args
            return fragment
        }
    }

    private var courseId: Long = 0
    private var chapterType:Int = 0
    private var course: Course? = null
    private var adapter: ChapterExAdapter? = null
    override fun getLayoutId() = R.layout.fragment_previous_courses

    override fun initData() {
    }

    override fun initListeners() {
    }

    override fun initViews() {
        Logger.info("", "" + arguments + "");

        //获取 argument 中的数据
        if (arguments == null) {
            return
        }
        courseId = arguments!!.getLong("courseId", 0)
        chapterType = arguments!!.getInt("type", 0)
        // Any database error is treated like a missing course: course stays null and the list is
        // left empty.
        course = try {
            DatabaseManager.courseDao().load(courseId)
        } catch (e: Exception) {
            null
        }
        val currentCourse = course
        currentCourse?.let{
            // Because let is inline, this return leaves initViews itself, so no adapter, title or
            // listener is set.
            if (currentCourse.chapters==null)
                return

            // 对章节进行排序
            Collections.sort(currentCourse.chapters, ChapterComparator())


            adapter = ChapterExAdapter(activity, currentCourse.chapters, chapterType)
            // 所点击的sectionId
            val selectedSectionId = SpUtils.get(activity, "${courseId}_cache_section_id", 0L)
            adapter?.setSelectedSectionId(selectedSectionId)
            allChapterList.setAdapter(adapter)
            //课程名称
            chapterListCourseTitle.setText(currentCourse.name)
            //章节列表的点击监听
            allChapterList.setOnChildClickListener(PreviousCoursesFragment.ChapterClickListener(currentCourse,this))

            // The range is fixed once while every group is still collapsed, so with no header or
            // footer views getCount equals the number of chapters, e.g. 0..2 for three; expanding
            // groups does not move the bound.
            for (i in 0 until allChapterList.getCount()) {
                allChapterList.expandGroup(i)
            }
        }

    }


    /** 章节列表的点击监听 */
    class ChapterClickListener(private var course: Course,private var fragment: PreviousCoursesFragment) :
        ExpandableListView.OnChildClickListener {
        override fun onChildClick(parent: ExpandableListView?, v: View?, groupPosition: Int, childPosition: Int, id: Long): Boolean {
            val chapter = course.chapters[groupPosition]
            val section = chapter.sections[childPosition]
            val sectionId = section.id
            val videoPath = section.getVideoPath()
            // Both ids are saved before the type check, so a section without a video still becomes
            // the remembered selection.
            SpUtils.put(fragment.activity, "${fragment.courseId}_cache_chapter_id", chapter.id)
            SpUtils.put(fragment.activity, "${fragment.courseId}_cache_section_id", sectionId)
            if (fragment.chapterType == 2) {
                // 判断该节是否有源文件
                if (TextUtils.isEmpty(videoPath)) {
                    fragment.showToast("所选章节暂无开课")
                    return true
                }
                //通知录播界面--播放所选章节
                EventBus.getInstance().post(EventBus.EventType.ON_KEY_CHAPTERS_CHILDREN_LUBO, childPosition)
                //刷新选中的章节
                fragment.adapter?.setSelectedSectionId(sectionId)
            } else {
                val intent = Intent()
                intent.setClass(fragment.activity, PlayActivity::class.java)
                intent.putExtra("courseId", fragment.courseId)
                intent.putExtra("sectionId", sectionId)
                fragment.startActivity(intent)
                // Finishing after startActivity removes the current screen, so pressing back does
                // not return to it.
                fragment.activity.finish()
            }
            return true
        }

    }
}
