/*
 * ViewPager whose swipe paging can be turned off through isScroller, and which passes page
 * selection on to one optional listener. When isScroller is false, both touch methods return
 * false, so drags neither move pages nor get intercepted, while setCurrentItem still changes
 * pages.
 */
package com.quateno.lubo.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class CustomViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    var isScroller = true

    init {
        addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // Called on every page selection, including programmatic ones; nothing happens
                // while no listener is set.
                mOnPageChangeCompleteListener?.onChangeComplete(position)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    /**
     * 重写 [.onTouchEvent] 方法，
     * 根据 isScroller 值来判断是否拦截滑动
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (isScroller) {
            super.onTouchEvent(ev)
        } else false
    }

    /**
     * 重写 [.onInterceptTouchEvent] 方法，
     * 根据 isScroller 值来判断是否拦截滑动
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isScroller) {
            super.onInterceptTouchEvent(ev)
        } else false
    }


    /**
     * Only one listener is held; setting a new one replaces the old one.
     */
    private var mOnPageChangeCompleteListener: OnPageChangeCompleteListener? = null

    interface OnPageChangeCompleteListener {
        fun onChangeComplete(position: Int)
    }

    fun setOnPageChangeCompleteListener(onPageChangeCompleteListener: OnPageChangeCompleteListener) {
        mOnPageChangeCompleteListener = onPageChangeCompleteListener
    }


}
