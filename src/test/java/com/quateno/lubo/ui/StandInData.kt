/*
 * Helpers that UI tests share: the server, filling the database as the app does, waiting on the
 * main looper, catching RxJava's undeliverable errors, counting bus subscriptions, and launching
 * and following screens. server is the only state, set by start and cleared by stop.
 */
package com.quateno.lubo.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import com.quateno.lubo.R
import com.quateno.lubo.TestServer
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.network.DataLoader
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.util.EventBus
import com.quateno.lubo.util.SpUtils
import com.quateno.stub.ApiServer
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * The stand-in server for a test, and the database filled from it as the app's start (DataLoader) and
 * the class tab (sections) fill it.
 */
object StandInData {

    private var server: ApiServer? = null

    val host: String
        get() = System.getProperty("lubo.api.url")!!.substringBefore("/1.0/")

    /** Starts a fresh server (TestServer.start) on the seed file; stop it after the test. */
    fun start(seedFile: String? = null) {
        server = TestServer.start(seedFile)
        // RetrofitClient's token is one shared field: reread it from this test's empty preferences
        RetrofitClient.getTokenApiService()
    }

    fun stop() {
        server?.stop()
        server = null
    }

    fun load() {
        var loaded = false
        // Registered before the load, so the reload event can't be missed; the subscriber sets
        // loaded, which idleUntil polls.
        val source = EventBus.getInstance().register<String>(EventBus.EventType.WAIT_RELOAD_DATA)
        val subscription = source.subscribe { loaded = true }
        DataLoader.loadCourseData(0)
        idleUntil { loaded }
        subscription.dispose()
        EventBus.getInstance().unregister(EventBus.EventType.WAIT_RELOAD_DATA, source)
        // blockingFirst waits on this thread, so the sections are stored by the time load returns.
        DatabaseManager.sectionDao().insertOrReplaceInTx(RetrofitClient.getApiService().getSectionList().blockingFirst().result)
    }

    /** Runs the main looper while network calls answer, until the condition holds or the time passes. */
    fun idleUntil(millis: Long = 30000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // One last idle runs what was posted after the condition turned true or the time ran out.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The errors RxJava could hand to no one while [block] ran (a subscriber's crash lands there). */
    fun rxErrors(block: () -> Unit): List<Throwable> {
        val errors = ArrayList<Throwable>()
        // Replaces the global handler; reset in finally restores the default even when block
        // throws, and that throw still reaches the caller.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            block()
        } finally {
            RxJavaPlugins.reset()
        }
        return errors
    }

    /** How many subscriptions the app's event bus holds for [type]. */
    fun busSubscribers(type: String): Int =
            (ReflectionHelpers.getField<Map<*, List<*>>>(EventBus.getInstance(), "subjects")[type])?.size ?: 0

    /** Creates the screen that [intent] names, as Android does for a started activity. */
    fun launch(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * The next screen [activity] started, past the system's permission requests, once it has started one;
     * it must be [name].
     */
    fun next(activity: Activity, name: String): Intent {
        var intent: Intent? = null
        idleUntil {
            // The do-while takes every implicit intent queued so far; a round that finds none
            // leaves null and the poll goes on.
            do intent = shadowOf(activity).nextStartedActivity while (intent != null && intent!!.component == null)
            intent != null
        }
        // A timeout leaves intent null and fails here with the expected name, before the !! below.
        assertEquals("com.quateno.lubo.ui.activity.$name", intent?.component?.className)
        return intent!!
    }

    /**
     * The start while logged out, from [launch] (the launcher's intent or the one logout starts): splash,
     * the category list, the first category's home with its open courses; a tab that needs a login then
     * opens the login screen.
     */
    fun startLoggedOut(launch: Intent) {
        val app = RuntimeEnvironment.getApplication()
        // The inner launch creates the screen of the launcher intent, and next waits until it
        // starts the category list.
        val choice = launch(next(launch(launch), "ChoiceCategoryActivity"))
        val list = choice.findViewById<RecyclerView>(R.id.rv_category_list)!!
        idleUntil { list.childCount > 0 }
        assertTrue(list.childCount > 0)
        list.getChildAt(0).performClick()
        val index = launch(next(choice, "IndexActivity"))
        // -1 as the default, so an unsaved id fails the comparison below.
        val categoryId = SpUtils.getLong(app, "NOW_CATEGORY_ID", -1)
        // The clicked row's view id must equal the saved category id.
        assertEquals(list.getChildAt(0).id.toLong(), categoryId)
        idleUntil { DatabaseManager.openCourseDao().loadAll().any { it.cate_id == categoryId } }
        assertTrue(DatabaseManager.openCourseDao().loadAll().any { it.cate_id == categoryId })

        // While logged out, the class tab must open the login screen instead.
        index.findViewById<BottomNavigationView>(R.id.indexBottomNavigation)!!.selectedItemId = R.id.index_navigation_class
        next(index, "LoginActivity")
    }
}
