/*
 * Runs registration as three fragment pages in one pager. The fragments never switch pages
 * themselves: they post a page index on the REGISTER_MODEL_CHANGE bus type, and this activity
 * moves the pager to it. Index -1 closes the flow. The bus subscription is opened in initView and
 * must be released in onDestroy.
 */
package com.quateno.lubo.ui.activity

import android.view.View
import com.quateno.lubo.R
import com.quateno.lubo.adapter.FragmentsPagerAdapter
import com.quateno.lubo.ui.fragment.RegisterCodeFragment
import com.quateno.lubo.ui.fragment.RegisterPhoneFragment
import com.quateno.lubo.ui.fragment.RegisterPwdFragment
import com.quateno.lubo.ui.mvp.BaseActivity
import com.quateno.lubo.ui.mvp.BaseFragment
import com.quateno.lubo.util.EventBus
import com.quateno.lubo.util.EventBus.EventType
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity() {

    // The array order sets the page indices carried by bus events: 0 is RegisterPhoneFragment, 1
    // is RegisterCodeFragment and 2 is RegisterPwdFragment.
    private val fragments = arrayOf<BaseFragment>(RegisterPhoneFragment(),
            RegisterCodeFragment(), RegisterPwdFragment())

    private var subscription: Observable<Int>? = null

    override fun initView() {
        registerViewPager.isScroller = false
        registerViewPager.setAdapter(FragmentsPagerAdapter(fragmentManager, fragments))
        subscription = EventBus.getInstance().register(EventType.REGISTER_MODEL_CHANGE)
        subscription?.subscribe(object : Consumer<Int> {
            override fun accept(page: Int) {
                // -1 is the signal to close the whole registration flow instead of switching
                // pages.
                if (page == -1) {
                    runOnUiThread { finish() }
                }
                registerViewPager.setCurrentItem(page)
            }
        })

        iv_login_back.setOnClickListener {
            finish()
        }
    }

    // The View parameter fits the signature of an XML onClick handler.
    fun goLogin(view: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This passes the same event type and observable that initView registered, so the bus
        // drops this activity's listener.
        EventBus.getInstance().unregister(EventType.REGISTER_MODEL_CHANGE, subscription)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }
}
