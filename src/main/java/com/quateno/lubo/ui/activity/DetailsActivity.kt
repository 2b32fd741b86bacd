/*
 * Shows a course on three pages, course, details and catalog, through a tab bar and a view pager
 * that are kept in step, plus a button that opens the phone dialer. The tab listener moves the
 * pager and the page listener selects the matching tab, so either control drives the other.
 * Dialing depends on a permission check. observePermissionState listens on RxBus for the
 * permission result, and onDestroy unregisters that same subscription.
 */
package com.quateno.lubo.ui.activity

import android.Manifest.permission
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.widget.RelativeLayout
import com.quateno.lubo.R
import com.quateno.lubo.adapter.FragmentsPagerAdapter
import com.quateno.lubo.dialog.PermissionDialog
import com.quateno.lubo.ui.fragment.CatalogFragment
import com.quateno.lubo.ui.fragment.CourseFragment
import com.quateno.lubo.ui.fragment.DetailsFragment
import com.quateno.lubo.ui.mvp.BaseActivity
import com.quateno.lubo.ui.mvp.BaseFragment
import com.quateno.lubo.util.DateFormatter
import com.quateno.lubo.util.RxBus
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_details.*

class DetailsActivity : BaseActivity() {
    // The order must match the tabs added in initViews, because the tab position and the pager
    // index are used interchangeably.
    private val fragments = arrayOf<BaseFragment>(CourseFragment(), DetailsFragment(), CatalogFragment())

    override fun getLayoutId() = R.layout.activity_details

    override fun initToolbar() {
        super.initToolbar()
        val rlToolbar = findViewById<RelativeLayout>(R.id.rl_toolbar)
        immersionBar?.titleBar(rlToolbar)?.init()
    }

    override fun initViews() {
        viewType.addTab(viewType.newTab().setText("课程"))
        viewType.addTab(viewType.newTab().setText("详情"))
        viewType.addTab(viewType.newTab().setText("目录"))
        viewType.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) { }
            override fun onTabUnselected(tab: TabLayout.Tab) { }

            override fun onTabSelected(tab: TabLayout.Tab) {
                courseDetails.currentItem = tab.position
            }
        })

        // With three pages, a limit of 3 keeps every fragment alive instead of recreating it when
        // the user swipes.
        courseDetails.offscreenPageLimit = 3
        courseDetails.adapter = FragmentsPagerAdapter(fragmentManager, fragments)
        courseDetails.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) { }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }
            override fun onPageSelected(position: Int) {
                viewType.getTabAt(position)?.select()
            }

        })
        goBack.setOnClickListener { finish() }
        goCustomerService.setOnClickListener {
            try {
                // Dials directly only when the check returns true; any exception thrown by the
                // check is ignored and nothing happens.
                if (DateFormatter.checkPermissions(this, arrayOf(permission.CALL_PHONE))) {
                    dialCustomerService()
                }
            } catch (e: Exception) {
            }
        }
    }

    private var permissionSubscription: Observable<Boolean>? = null

    override fun observePermissionState() {
        super.observePermissionState()
        permissionSubscription = RxBus.getInstance().register(RxBus.EventType.ON_PERMISSION_STATE_CHANGE)
        // A true value dials; a false value shows a dialog asking for the phone permission.
        permissionSubscription?.subscribe {
            if (it) {
                dialCustomerService()
            } else {
                PermissionDialog(this).requestPermission(R.string.dialog_apply_permission_phone)
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun dialCustomerService() {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in, and the user still
            // places the call. If no app can handle it, the exception is just printed.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-0000000"))
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unregister(RxBus.EventType.ON_PERMISSION_STATE_CHANGE, permissionSubscription)
    }
}
