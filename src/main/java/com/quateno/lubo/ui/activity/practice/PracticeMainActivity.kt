/*
 * Practice home screen that shows the course title and opens three practice screens, passing on
 * the course and class ids read from its intent. The chapter entry opens PracticeChaptersActivity
 * with only the two ids. The tv_wrong_topic_record and tv_question_collect entries both open
 * PracticeActivity with the ids, the title and an intentType of 2 or 3.
 */
package com.quateno.lubo.ui.activity.practice

import android.content.Intent
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.TextView
import com.cydario.Logger
import com.quateno.lubo.R
import com.quateno.lubo.ui.mvp.BaseActivity

class PracticeMainActivity : BaseActivity() {

    /**
     * Both ids default to 0 when the intent is null or lacks the extra.
     */
    private var courseId: Long = 0L
    private var classId: Long = 0L

    override fun setupToolbar() {
        super.setupToolbar()
        getStatusBar()?.titleBar(findViewById<Toolbar>(R.id.toolbar))?.init()
    }

    override fun initView() {
        // The title may be null; it is shown as the screen title and passed on unchanged as the
        // title extra.
        val title = intent?.getStringExtra("courseTitle")
        if (intent != null) {
            courseId = intent.getLongExtra("courseId", 0)
            classId = intent.getLongExtra("classId", 0)

        }
        Logger.errorWithTag("nan", "mCourseId--->:[$courseId]")

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = title
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener { finish() }
        // The chapters screen gets no title or intentType, since PracticeChaptersActivity reads
        // only courseId and classId.
        findViewById<TextView>(R.id.tv_chapter_practice).setOnClickListener {
            run {
                val intent = Intent(this@PracticeMainActivity, PracticeChaptersActivity::class.java)
                intent.putExtra("courseId", courseId)
                intent.putExtra("classId", classId)
                startActivity(intent)
            }
        }

        findViewById<TextView>(R.id.tv_wrong_topic_record).setOnClickListener {
            run {
                Logger.errorWithTag("nan", ":[错题集]")
                // The intentType value, 2 here and 3 below, is the only difference between the two
                // PracticeActivity launches.
                val intent = Intent(this@PracticeMainActivity, PracticeActivity::class.java)
                intent.putExtra("courseId", courseId)
                intent.putExtra("classId", classId)
                intent.putExtra("title", title)
                intent.putExtra("intentType", 2)
                startActivity(intent)
            }
        }
        findViewById<TextView>(R.id.tv_question_collect).setOnClickListener {
            run {
                Logger.errorWithTag("nan", ":[收藏夹]")
                val intent = Intent(this@PracticeMainActivity, PracticeActivity::class.java)
                intent.putExtra("courseId", courseId)
                intent.putExtra("classId", classId)
                intent.putExtra("title", title)
                intent.putExtra("intentType", 3)
                startActivity(intent)
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_practice_main
}
