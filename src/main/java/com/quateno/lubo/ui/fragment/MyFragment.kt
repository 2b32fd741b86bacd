/*
 * Shows the signed-in user's name and round portrait on the 我的 tab, and sends its rows on to other
 * screens. Nothing is set up in initViews or initData: the header is refreshed in onResume from
 * two stores, the default shared preferences for the name and SpUtils for the portrait. The
 * personal-data and system rows open the same settings screen and differ only in the route string
 * passed as the intent's data. The message row builds a dialog from the news table each time it is
 * tapped.
 */
package com.quateno.lubo.ui.fragment

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.preference.PreferenceManager
import com.quateno.lubo.GlideProvider
import com.quateno.lubo.R
import com.quateno.lubo.constant.UmengConstant
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.ui.activity.ContentWithWebViewActivity
import com.quateno.lubo.ui.activity.SettingActivity
import com.quateno.lubo.ui.activity.VideoDownloadActivity
import com.quateno.lubo.ui.activity.feedback.FeedBackActivity
import com.quateno.lubo.ui.mvp.BaseFragment
import com.quateno.lubo.util.CircleTransform
import com.quateno.lubo.util.SpUtils
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_my.*

/**
 * 我的: the user's portrait and name (stored by DataLoader) and the entries to personal data, the
 * message centre, feedback, system settings and the video cache.
 */
class MyFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_my

    override fun initViews() {}

    override fun initData() {}

    override fun initListeners() {
        // Both rows go to SettingActivity, which reads "personal" or "system" back from the intent
        // data.
        tv_personal_data.setOnClickListener { openSetting("personal") }
        tv_system_setup.setOnClickListener { openSetting("system") }
        tv_problem_feedback.setOnClickListener { startActivity(Intent(activity, FeedBackActivity::class.java)) }
        tv_my_cache.setOnClickListener { startActivity(Intent(activity, VideoDownloadActivity::class.java)) }
        tv_message_center.setOnClickListener { showNews() }
    }

    /** The user's data may have been loaded (login) while this tab was away, so it is shown on each resume. */
    override fun onResume() {
        super.onResume()
        // A missing name shows as an empty label rather than a stale one from an earlier user.
        tv_user_name.text = PreferenceManager.getDefaultSharedPreferences(activity).getString("preference_user_name", "")
        // An empty portrait URL, the default when none is stored, still goes through Glide, and
        // the placeholder head then stays in place.
        GlideProvider.with(activity)
                .load(SpUtils.getString(activity, "user_portrait", ""))
                .transform(CircleTransform())
                .placeholder(R.drawable.ic_default_head)
                .into(iv_user_portrait)
    }

    // Uri.parse turns the bare route word into a relative Uri, so the word arrives unchanged as
    // intent.data.
    private fun openSetting(route: String) {
        startActivity(Intent(activity, SettingActivity::class.java).setData(Uri.parse(route)))
    }

    /** 消息中心: the stored news as a list; an item opens its content. */
    private fun showNews() {
        MobclickAgent.onEvent(activity, UmengConstant.CLICK_MY_MESSAGE_CENTER)
        // Read from the database on every tap, so news stored since the last tap appears without a
        // refresh.
        val news = DatabaseManager.newsDao().loadAll()
        // The message is set only when there is no news, so a non-empty table shows as a list of
        // titles. The `which` index points into the same news list the titles were mapped from, so
        // the tapped title opens its own newsId with type 1.
        AlertDialog.Builder(activity)
                .setTitle(R.string.my_message_center)
                .setMessage(if (news.isEmpty()) getString(R.string.my_no_news) else null)
                .setItems(news.map { it.title }.toTypedArray()) { _, which ->
                    startActivity(Intent(activity, ContentWithWebViewActivity::class.java)
                            .putExtra("type", 1).putExtra("newsId", news[which].id))
                }
                .show()
    }
}
