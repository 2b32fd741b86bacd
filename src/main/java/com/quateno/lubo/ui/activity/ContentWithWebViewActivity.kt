package com.quateno.lubo.ui.activity

import com.quateno.lubo.R
import com.quateno.lubo.bean.Information
import com.quateno.lubo.bean.News
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.ui.mvp.BaseActivity
import kotlinx.android.synthetic.main.activity_content_with_webview.*

class ContentWithWebViewActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_content_with_webview
    }

    override fun initToolbar() {
        super.initToolbar()
        immersionBar?.titleBar(toolbar)?.init()
    }

    override fun initViews() {
        // A missing type counts as news (1) and 2 is information. Any other value leaves the page
        // empty.
        when (intent.getIntExtra("type", 1)) {
            1 -> loadNewsContent()
            2 -> loadInformationContent()
            else -> { }
        }
        iv_back.setOnClickListener{ finish() }
    }

    private fun loadNewsContent() {
        // A missing extra gives -1. The load result is typed non-null, so a missing row throws
        // here.
        val id = intent.getLongExtra("newsId", -1)
        val news: News = DatabaseManager.newsDao().load(id)
        tv_title.text = news.title
        // The CSS fits images to the view width and keeps their aspect ratio. The stored content
        // goes into the body as raw HTML, handed over as it is (not as a URL-encoded data URL), so a
        // '#' or '%' in it stays text.
        messageContent.loadDataWithBaseURL(null, "<!DOCTYPE html><html lang=\"en\"><head><meta charset=\"UTF-8\">\n" +
                "    <title>Title</title><style>img{width:100% !important; height:auto;}</style></head><body>\n" + news.content + "</body></html>", "text/html; charset=UTF-8", null, null)
    }

    private fun loadInformationContent() {
        val id = intent.getLongExtra("informationId", -1)
        val information: Information = DatabaseManager.informationDao().load(id)
        tv_title.text = information.title
        messageContent.loadDataWithBaseURL(null, "<!DOCTYPE html><html lang=\"en\"><head><meta charset=\"UTF-8\">\n" +
                "    <title>Title</title><style>img{width:100% !important; height:auto;}</style></head><body>\n" + information.content + "</body></html>", "text/html; charset=UTF-8", null, null)
    }
}
