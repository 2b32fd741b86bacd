package com.quateno.lubo.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import com.quateno.lubo.R
import com.quateno.lubo.TestServer
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.ui.StandInData
import com.quateno.lubo.util.SpUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: splash → category list → choosing a category → home; a tab that needs a login opens the
 * login screen while logged out.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    private val server = TestServer.start()

    @After
    fun stop() = server.stop()

    @Test
    fun splashThenCategoryThenHome() {
        val app = RuntimeEnvironment.getApplication()
        val splash = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val choice = launch(next(splash, "ChoiceCategoryActivity"))

        val list = choice.findViewById<RecyclerView>(R.id.rv_category_list)!!
        StandInData.idleUntil { list.childCount > 0 }
        assertTrue(list.childCount > 0)
        list.getChildAt(0).performClick()
        val index = launch(next(choice, "IndexActivity"))
        val categoryId = SpUtils.getLong(app, "NOW_CATEGORY_ID", -1)
        assertEquals(list.getChildAt(0).id.toLong(), categoryId)
        StandInData.idleUntil { DatabaseManager.openCourseDao().loadAll().any { it.cate_id == categoryId } }
        assertTrue(DatabaseManager.openCourseDao().loadAll().any { it.cate_id == categoryId })

        index.findViewById<BottomNavigationView>(R.id.indexBottomNavigation)!!.selectedItemId = R.id.index_navigation_class
        next(index, "LoginActivity")
    }

    private fun launch(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * The next screen [activity] started, past the system's permission requests, once it has started one;
     * it must be [name].
     */
    private fun next(activity: Activity, name: String): Intent {
        var intent: Intent? = null
        StandInData.idleUntil {
            do intent = shadowOf(activity).nextStartedActivity while (intent != null && intent!!.component == null)
            intent != null
        }
        assertEquals("com.quateno.lubo.ui.activity.$name", intent?.component?.className)
        return intent!!
    }
}
