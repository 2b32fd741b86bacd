/*
 * Shows a two-tab screen whose tab strip and view pager are kept in step: choosing a tab moves the
 * pager to the same index, and swiping the pager selects the matching tab. The status bar is laid
 * out against the tab strip's container, an analytics event is logged when the views are built,
 * and the back image closes the activity. The pager holds two fragments, with completed downloads
 * at index 0 and in-progress ones at index 1, in the same order as the tabs.
 */
package com.quateno.lubo.ui.activity

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.widget.ImageView
import android.widget.RelativeLayout
import com.quateno.lubo.R
import com.quateno.lubo.adapter.FragmentsPagerAdapter
import com.quateno.lubo.constant.UmengConstant
import com.quateno.lubo.ui.fragment.CacheCompletedFragment
import com.quateno.lubo.ui.fragment.CachingVideoFragment
import com.quateno.lubo.ui.mvp.BaseActivity
import com.quateno.lubo.ui.mvp.BaseFragment
import com.quateno.lubo.widget.EnhanceTabLayout
import com.umeng.analytics.MobclickAgent

class VideoDownloadActivity : BaseActivity() {
    override fun initStatusBar() {
        super.initStatusBar()
        // Treats the tab-strip container as the title bar so the status bar spacing is applied
        // above the tabs; the safe calls skip this when getStatusBar() returns null.
        getStatusBar()?.titleBar(findViewById<RelativeLayout>(R.id.rl_tabLayout))?.init()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_download
    }

    override fun initViews() {
        MobclickAgent.onEvent(this@VideoDownloadActivity,UmengConstant.CLICK_MY_MY_CACHE)
        findViewById<ImageView>(R.id.iv_back_video).setOnClickListener { finish() }
        initContent()
    }

    private fun initContent() {
        setupTabsAndPager()

    }

    private fun setupTabsAndPager() {
        // Tabs are added in the same order as the fragments array below, so tab N and page N show
        // the same list; reordering one without the other breaks the sync.
        findViewById<EnhanceTabLayout>(R.id.mVideoTabLayout).addTab("缓存完成")
        findViewById<EnhanceTabLayout>(R.id.mVideoTabLayout).addTab("正在缓存")
        findViewById<EnhanceTabLayout>(R.id.mVideoTabLayout).setUnSelectTextColor(resources.getColor(R.color.colorWhite))
        findViewById<EnhanceTabLayout>(R.id.mVideoTabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val viewPage: ViewPager = findViewById(R.id.vp_video_download)
                viewPage.currentItem = tab.position
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabUnselected(tab: TabLayout.Tab) {}
        })
        val fragments = arrayOf<BaseFragment>(CacheCompletedFragment(), CachingVideoFragment())
        // With two pages and a limit of 1, the page beside the shown one is kept alive, so both
        // fragments stay created.
        findViewById<ViewPager>(R.id.vp_video_download).offscreenPageLimit = 1
        findViewById<ViewPager>(R.id.vp_video_download).adapter = FragmentsPagerAdapter(fragmentManager, fragments)
        findViewById<ViewPager>(R.id.vp_video_download).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Mirrors the tab listener above in the other direction; getTabAt gives null for a
                // position with no tab, and the safe call then does nothing.
                findViewById<EnhanceTabLayout>(R.id.mVideoTabLayout).tabLayout.getTabAt(position)?.select()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
    }
}
