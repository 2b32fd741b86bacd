package com.quateno.lubo.ui.fragment

import com.quateno.lubo.R
import com.quateno.lubo.bean.Course
import com.quateno.lubo.bean.OpenCourse
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.ui.mvp.BaseFragment
import kotlinx.android.synthetic.main.fragment_live_description.*

class LiveDescription : BaseFragment() {
    private val layoutId = R.layout.fragment_live_description
    private var type: Int = 0
    private lateinit var openCourse: OpenCourse
    private lateinit var course: Course


    override fun getLayoutId(): Int {
        return layoutId
    }


    override fun initViews() {
        // A missing type defaults to 2: the class tab and the agreement page hand a course
        // without a type, the open-course lists hand type 1. Only 1 and 2 load a course.
        type = activity.intent.getIntExtra("type", 2)
        if (type == 1) {
            val openCourseId = activity.intent.getLongExtra("courseId", -1)
            openCourse = DatabaseManager.openCourseDao().load(openCourseId)
        } else if (type == 2) {
            val courseId = activity.intent.getLongExtra("courseId", -1)
            course = DatabaseManager.courseDao().load(courseId)
        }


    }


    override fun initData() {
        if (type == 1) {
            // This reads the field that initViews set for the same type, so initViews must have
            // run first. The description goes into the body unescaped, and the style scales images
            // to the page width. The page is handed over as it is, not as a URL-encoded data URL, so
            // a '#' or '%' in it stays text.
            showLiveDescription.loadDataWithBaseURL(null,
                "<!DOCTYPE html><html lang=\"en\"><head><meta charset=\"UTF-8\">\n" +
                        "    <title>Title</title><style>img{width:100% !important; height:auto;}</style></head><body>\n" + openCourse.description + "</body></html>", "text/html; charset=UTF-8", null, null
            )
        } else if (type == 2) {
            showLiveDescription.loadDataWithBaseURL(null,
                "<!DOCTYPE html><html lang=\"en\"><head><meta charset=\"UTF-8\">\n" +
                        "    <title>Title</title><style>img{width:100% !important; height:auto;}</style></head><body>\n" + course.description + "</body></html>", "text/html; charset=UTF-8", null, null)
        }
    }


    override fun initListeners() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
