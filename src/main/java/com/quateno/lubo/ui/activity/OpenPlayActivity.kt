/*
 * Plays an open-course recording with the Aliyun player and shows a fragment listing earlier
 * lessons below it. initData looks up the local Section with a matching video id and follows its
 * chapter to a course id. It adds the list only if a course id is found, but starts playback
 * either way. play fetches temporary STS credentials from the server and gives them, with the
 * video id, to the player. Autoplay is on, so playback starts as soon as the source is set.
 */
package com.quateno.lubo.ui.activity

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import com.aliyun.vodplayer.media.AliyunVidSts
import com.quateno.dao.SectionDao
import com.quateno.lubo.R
import com.quateno.lubo.bean.AliSTS
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.ui.fragment.PreviousCoursesFragment
import com.quateno.lubo.ui.mvp.BaseActivity
import com.quateno.lubo.util.ScreenUtils
import kotlinx.android.synthetic.main.activity_open_play.*

/**
 * Plays the recording of an open course (videoPath, a video id) and lists below it the earlier
 * lessons of the course that holds the recording; a chosen lesson opens in PlayActivity.
 */
class OpenPlayActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_open_play

    private var screenWidth = 0

    override fun initData() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        screenWidth = ScreenUtils.getScreenWidth(this)
        aliPlayer.layoutParams.height = screenWidth * 9 / 16
        val videoPath = intent.getStringExtra("videoPath")
        // The course is the first one the recording's chapter belongs to (pid lists course ids).
        val section = DatabaseManager.sectionQuery().where(SectionDao.Properties.VideoPath.eq(videoPath)).limit(1).unique()
        // For example, a chapter pid of "12,40" gives course 12. A null section or chapter, or a
        // first entry that is not a number, gives null, and no list is added.
        val courseId = section?.chapter?.pid?.split(",")?.get(0)?.toLongOrNull()
        if (courseId != null) {
            fragmentManager.beginTransaction()
                    .add(R.id.previousCourses, PreviousCoursesFragment.newInstance(courseId, 1))
                    .commit()
        }
        play(videoPath)
    }

    private fun play(videoPath: String?) {
        val vidSts = AliyunVidSts()
        vidSts.vid = videoPath
        // Autoplay is set before the source, which only arrives later in onSuccess.
        aliPlayer.setAutoPlay(true)
        RetrofitClient.getApiService()
                .getAliPlaySts()
                .enqueue(object : RetrofitClient.HttpCallback<AliSTS>(this) {
                    // The player gets a source only here, so nothing plays unless this request
                    // succeeds.
                    override fun onSuccess(result: AliSTS) {
                        vidSts.acId = result.AccessKeyId
                        vidSts.akSceret = result.AccessKeySecret
                        vidSts.securityToken = result.SecurityToken
                        aliPlayer.setVidSts(vidSts)
                    }
                })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        // In landscape the player fills the screen and the lesson list is hidden; portrait reuses
        // the 16:9 height from initData.
        aliPlayer.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                if (landscape) ViewGroup.LayoutParams.MATCH_PARENT else screenWidth * 9 / 16)
        previousCourses.visibility = if (landscape) View.GONE else View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        aliPlayer.onResume()
    }

    override fun onPause() {
        super.onPause()
        aliPlayer.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        aliPlayer.onDestroy()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
