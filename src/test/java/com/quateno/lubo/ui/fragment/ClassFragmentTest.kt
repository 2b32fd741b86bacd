/*
 * Checks the class tab, shown through ClassTab, against the server that the login returns. Each
 * course becomes a card keyed by its title, and only a course with a live section shows its
 * progress bar. A first tap on a course opens the agreement screen; once that agreement is deleted
 * on the server, a later tap opens the player. The other tests cover a live section whose chapter
 * has an empty pid, a tap answered after the fragment was removed, and a tap made while the stored
 * user name is missing, which asks for personal data first.
 */
package com.quateno.lubo.ui.fragment

import android.preference.PreferenceManager
import android.view.View
import android.widget.ProgressBar
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.quateno.lubo.R
import com.quateno.lubo.StandInSession
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.ui.activity.PlayActivity
import com.quateno.lubo.ui.StandInData
import com.quateno.lubo.ui.activity.ProtocolPDFActivity
import com.quateno.stub.ApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ClassFragmentTest {

    private lateinit var server: ApiServer

    @After
    fun stopServer() = server.stop()

    @Test
    fun listsTheCoursesMarksTheLiveOneAndOpensTheAgreementOrThePlayer() {
        server = StandInSession.login()
        val activity = ClassTab.show()
        val cards = ClassTab.cards(activity)
        assertEquals(setOf("初级会计实务", "建设工程经济"), cards.keys)
        // a section of course 101 is live now
        assertEquals(View.VISIBLE, cards.getValue("初级会计实务").findViewById<ProgressBar>(R.id.loading_progressBar)!!.visibility)
        assertEquals(View.GONE, cards.getValue("建设工程经济").findViewById<ProgressBar>(R.id.loading_progressBar)!!.visibility)

        val course = cards.getValue("建设工程经济")
        course.performClick()
        // The click's reply is settled before nextStartedActivity is read, since the choice
        // between agreement and player depends on the server's answer.
        StandInSession.settle()
        val agreement = shadowOf(activity).nextStartedActivity
        assertEquals(ProtocolPDFActivity::class.java.name, agreement.component!!.className)
        // Removes, through the token API, the agreement named by the pdfUrl of the started screen,
        // blocking until the call answers, so the second tap finds it gone and opens the player.
        RetrofitClient.getTokenApiService().deleteAgreement(201L, 5L, agreement.getStringExtra("pdfUrl")).blockingFirst()
        Thread.sleep(1500) // taps within 1.5 s of the last are dropped
        course.performClick()
        StandInSession.settle()
        assertEquals(PlayActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aLiveSectionWhoseChapterNamesNoCourseMarksNoCard() {
        server = StandInSession.login()
        // Emptying the pid of chapter 1011 cuts the link from the live section to its course, so
        // no card may show its progress bar.
        DatabaseManager.chapterDao().update(DatabaseManager.chapterDao().load(1011L).apply { pid = "" })
        val cards = ClassTab.cards(ClassTab.show())
        assertEquals(View.GONE, cards.getValue("初级会计实务").findViewById<ProgressBar>(R.id.loading_progressBar)!!.visibility)
    }

    @Test
    fun anAgreementAnsweredAfterTheTabClosedOpensNothing() {
        server = StandInSession.login()
        val fragment = ClassFragment()
        val activity = ClassTab.show(fragment)
        // Every error raised inside the block is collected, and the list must stay empty: a reply
        // that arrives after the fragment is gone must not raise anything.
        assertEquals(listOf<Throwable>(), StandInData.rxErrors {
            ClassTab.cards(activity).getValue("建设工程经济").performClick()
            // commitNow removes the fragment at once, before settle lets the pending reply of the
            // tap arrive.
            activity.fragmentManager.beginTransaction().remove(fragment).commitNow()
            StandInSession.settle()
        })
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun asksForPersonalDataFirstWhenItIsMissing() {
        server = StandInSession.login()
        // With the stored user name removed, the tap must ask for personal data before anything
        // else, and the dialog's positive button leads to the settings screen with data
        // "personal".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .remove("preference_user_name").apply()
        val activity = ClassTab.show()
        ClassTab.cards(activity).getValue("建设工程经济").performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals("com.quateno.lubo.ui.activity.SettingActivity", next.component!!.className)
        assertEquals("personal", next.dataString)
    }
}
