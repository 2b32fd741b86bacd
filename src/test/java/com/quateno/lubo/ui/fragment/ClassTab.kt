/*
 * Helpers shared by the class tab and profile tests. show() hosts a fragment in a plain Activity
 * and settles its loads before returning, and cards() reads the laid-out rows of the class list
 * into a map keyed by each row's title text.
 */
package com.quateno.lubo.ui.fragment

import android.app.Activity
import android.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.quateno.lubo.R
import com.quateno.lubo.StandInSession
import org.robolectric.Robolectric

/** Test support: the class tab in a bare host activity, after its section list came in. */
object ClassTab {
    /** Shows [fragment] (the class tab unless given) in a bare host activity and lets its loads answer. */
    fun show(fragment: Fragment = ClassFragment()): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // commitNow creates the fragment's view synchronously, so its list exists before settle
        // lets the loads answer.
        activity.fragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        StandInSession.settle()
        return activity
    }

    /** The card of each course, by its title. */
    fun cards(activity: Activity): Map<String, View> {
        val list = activity.findViewById<RecyclerView>(R.id.fragmentClassList)!!
        // Only rows attached as children are read, so a card scrolled off screen is absent, and of
        // two rows with the same title the later one wins.
        return (0 until list.childCount).map { list.getChildAt(it) }
                .associateBy { it.findViewById<TextView>(R.id.itemTitle)!!.text.toString() }
    }
}
