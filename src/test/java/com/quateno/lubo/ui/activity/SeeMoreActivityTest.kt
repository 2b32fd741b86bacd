/*
 * Checks that SeeMoreActivity lists every item for each of its three list types, with data loaded
 * through StandInData before any activity starts. The current category is stored in SpUtils under
 * NOW_CATEGORY_ID first, because the activities are built after it and the lists depend on it.
 */
package com.quateno.lubo.ui.activity

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.quateno.lubo.R
import com.quateno.lubo.ui.StandInData
import com.quateno.lubo.util.SpUtils
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SeeMoreActivityTest {

    @Before
    fun startServer() = StandInData.start()

    @After
    fun stopServer() = StandInData.stop()

    @Test
    fun eachListShowsAllItemsOfItsKind() {
        StandInData.load()
        val app = RuntimeEnvironment.getApplication()
        SpUtils.put(app, "NOW_CATEGORY_ID", 1L)
        // courses and open courses of category 1, all information
        for ((type, count) in listOf(1 to 3, 2 to 3, 3 to 3)) {
            // Types 1, 2 and 3 each expect 3 items; a fresh activity is built per type, so no
            // adapter carries over between rounds.
            val intent = Intent(app, SeeMoreActivity::class.java).putExtra("type", type)
            val activity = Robolectric.buildActivity(SeeMoreActivity::class.java, intent).setup().get()
            assertEquals(count, activity.findViewById<RecyclerView>(R.id.moreListView)!!.adapter!!.itemCount)
        }
    }
}
