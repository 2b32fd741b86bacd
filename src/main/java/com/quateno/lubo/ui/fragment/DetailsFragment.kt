package com.quateno.lubo.ui.fragment

import android.webkit.WebSettings
import android.webkit.WebView
import com.quateno.dao.CourseDao
import com.quateno.lubo.R
import com.quateno.lubo.bean.Course
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.ui.mvp.BaseFragment

class DetailsFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_details

    override fun initViews() {
        val courseId: Long = activity.intent.getLongExtra("courseId", -1)
        // The course is looked up by the id from the hosting activity's intent, which is -1 when
        // absent.
        val course: Course = DatabaseManager.courseQuery().where(CourseDao.Properties.Id.eq(courseId)).unique()
        val webView: WebView = view.findViewById(R.id.courseDetails)
        val webSettings: WebSettings = webView.getSettings()
        // Zoom gestures and zoom controls are turned off, and password saving is disabled.
        webSettings.setSupportZoom(false)
        webSettings.setBuiltInZoomControls(false)
        webSettings.setDisplayZoomControls(false)
        webSettings.setSavePassword(false)
        // The description is wrapped in a page that drops all padding and margins and scales
        // images to the view width with auto height. Both the meta tag and the mime type declare
        // UTF-8. The page is handed over as it is, not as a URL-encoded data URL, so a '#' or '%'
        // in the description stays text.
        view.findViewById<WebView>(R.id.courseDetails).loadDataWithBaseURL(
            null,
            "<html><head><meta http-equiv=\"content-type\" " +
                    "content=\"text/html;charset=utf-8\"><style>*{padding:0px;" +
                    "margin:0px;} img{width:100% !important;height:auto;max-width: 100%" +
                    " !important;}</style></head><body>" + course.description + "</body></html>",
            "text/html; charset=UTF-8",
            "utf-8",
            null
        )
    }

    override fun initData() {
    }

    override fun initListeners() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
