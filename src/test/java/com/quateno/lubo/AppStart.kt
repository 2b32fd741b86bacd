/*
 * Walks the real activities in turn under Robolectric against a local ApiServer. start makes three
 * passes numbered from 1, 10 and 20, and follow caps each pass at 8 screens (1 to 8, 10 to 17, 20
 * to 27), so picture names never clash. shownDialogs spans the whole run, and the server stops in
 * finally even when a screen throws.
 */
package com.quateno.lubo

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/**
 * The start (README): `mvn -B test -Dtest=AppStart`. Starts the stand-in server, launches the launcher
 * activity under Robolectric, follows each activity the app starts, prints each screen and its visible
 * texts and writes a PNG of it to target/screens/; it chooses the first category, starts the app a second time
 * and taps a tab that asks for a login.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    /**
     * A set, so add tells report whether a dialog is new.
     */
    private val shownDialogs = HashSet<Dialog>()

    @Test
    fun start() {
        val server = TestServer.start()
        try {
            val app = RuntimeEnvironment.getApplication()
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            follow(launch, 1)
            println("[start] second start")
            val home = follow(launch, 10)
            println("[start] tap the tab 我的 while logged out")
            // ?. skips the tap when the last screen has no bottom bar; setting selectedItemId runs
            // the same listener a tap would.
            home.findViewById<BottomNavigationView>(R.id.indexBottomNavigation)?.selectedItemId = R.id.index_navigation_my
            next(home)?.let { follow(it, 20) }
        } finally {
            server.stop()
        }
    }

    /**
     * Launches the intent and each activity it starts in turn, numbering the screens from [first]; on the
     * category list it chooses the first category. Returns the last screen.
     */
    private fun follow(start: Intent, first: Int): Activity {
        var intent: Intent? = start
        var screen = first
        lateinit var activity: Activity
        // Ends when nothing was started or after 8 screens, so screens that start each other in a
        // loop can't run forever.
        while (intent != null && screen < first + 8) {
            val name = intent.component!!.className
            val type = Class.forName(name).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(type, intent).setup().get()
            settle()
            report(activity, screen++)
            intent = next(activity)
            val categories = activity.findViewById<RecyclerView>(R.id.rv_category_list)
            // Only a screen that started nothing and lists categories gets the click; childCount
            // counts laid-out rows, so an empty list is passed over.
            if (intent == null && categories != null && categories.childCount > 0) {
                println("[start] choose the first category")
                categories.getChildAt(0).performClick()
                settle()
                intent = next(activity)
            }
        }
        return activity
    }

    /** The next activity the app started; system screens it asks for (permissions) are only named. */
    private fun next(activity: Activity): Intent? {
        while (true) {
            // Looks at the activity first, then at the application for starts made with the
            // application context; when both are empty the elvis returns null.
            val intent = shadowOf(activity).nextStartedActivity ?: shadowOf(activity.application).nextStartedActivity ?: return null
            // An implicit intent has only an action: it is printed and the loop reads the next
            // one.
            if (intent.component != null) return intent
            println("[start]   asks the system: ${intent.action}")
        }
    }

    /** Runs the main looper while the app's background work (network, database) goes on. */
    private fun settle() {
        // 30 rounds of 100 ms give background threads about 3 s, and each idle runs what they
        // posted to the main looper meanwhile.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
    }

    private fun report(activity: Activity, screen: Int) {
        val root = activity.window.decorView
        println("[start] screen $screen: ${activity.javaClass.simpleName}")
        texts(root).forEach { println("[start]   $it") }
        // isShowing drops closed dialogs and add is false for one seen before, so each dialog
        // prints once over the run.
        ShadowDialog.getShownDialogs().filter { it.isShowing && shownDialogs.add(it) }.forEach { dialog ->
            texts(dialog.window!!.decorView).forEach { println("[start]   dialog: $it") }
        }
        // At least 1 pixel each way, since createBitmap throws on a zero size, e.g. for a root not
        // yet laid out.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$screen-${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[start]   picture: $file")
    }

    private fun texts(view: View): List<String> = when {
        // A hidden or detached view, or one fully clipped off the window, gives nothing, and
        // neither do its children.
        !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
