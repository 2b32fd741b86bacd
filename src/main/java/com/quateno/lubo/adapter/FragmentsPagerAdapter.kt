/*
 * Pages through a fixed array of BaseFragment instances. It returns the fragment at each position
 * and uses the array size as the page count.
 */
package com.quateno.lubo.adapter

import android.app.Fragment
import android.app.FragmentManager
import android.support.v13.app.FragmentPagerAdapter
import com.quateno.lubo.ui.mvp.BaseFragment

class FragmentsPagerAdapter(fm: FragmentManager, private val fragments: Array<BaseFragment>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
