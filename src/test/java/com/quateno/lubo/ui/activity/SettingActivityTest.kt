/*
 * Exercises the two settings pages of SettingActivity, chosen by the intent's data URI ("personal"
 * or "system"), against a TestServer with a signed-in session. Helpers find the PreferenceFragment
 * in settingContent, click a preference by its key through the fragment's ListView, and confirm
 * the latest MaterialDialog. They idle the main looper after each action so posted work runs. The
 * tests cover saving personal data to the server and reloading it after local data is cleared,
 * clearing the cache, and logging out, where the token kept from setUp is checked against the
 * server afterwards.
 */
package com.quateno.lubo.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.preference.EditTextPreference
import android.preference.ListPreference
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import android.widget.ListView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.quateno.lubo.R
import com.quateno.lubo.StandInSession
import com.quateno.lubo.network.DataLoader
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.ui.StandInData
import com.quateno.lubo.util.SpUtils
import com.quateno.lubo.TestServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = TestServer.start()
    /**
     * The token returned by signIn, kept so the logout test can ask the server whether it is still
     * accepted.
     */
    private var token = ""

    @Before
    fun setUp() {
        token = StandInSession.signIn()
        // The local login flag that the logout test expects to turn false.
        SpUtils.put(app, "is_login", true)
    }

    @After
    fun tearDown() = server.stop()

    private fun open(page: String): ActivityController<out Activity> =
        Robolectric.buildActivity(SettingActivity::class.java, Intent(app, SettingActivity::class.java).setData(Uri.parse(page))).setup()

    private fun fragmentOf(activity: Activity) =
            activity.fragmentManager.findFragmentById(R.id.settingContent) as PreferenceFragment

    private fun click(fragment: PreferenceFragment, key: String) {
        val screen = fragment.preferenceScreen
        // The ListView row clicked is taken to match the preference's index in the screen; first
        // throws NoSuchElementException if no preference has that key.
        val position = (0 until screen.preferenceCount).first { screen.getPreference(it).key == key }
        fragment.view!!.findViewById<ListView>(android.R.id.list)!!.performItemClick(null, position, 0)
        // Runs posted main-thread work, so the dialog a click opens is showing before confirm
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun personalDataReachesTheServerAndShowsAfterARestart() {
        val controller = open("personal")
        val fragment = fragmentOf(controller.get())
        (fragment.findPreference("preference_user_name") as EditTextPreference).text = "李四"
        (fragment.findPreference("preference_user_sex") as ListPreference).value = "2"
        (fragment.findPreference("preference_user_address") as EditTextPreference).text = "上海市"
        (fragment.findPreference("preference_user_sos_phone") as EditTextPreference).text = "13700000000"
        // The test expects the edits to reach the server once the page is left, so the controller
        // is taken through pause, stop and destroy before polling.
        controller.pause().stop().destroy()
        // The poll waits on the address, the third of the text fields set; the name is then
        // asserted on its own.
        StandInData.idleUntil { RetrofitClient.getTokenApiService().getUserInfo().blockingFirst().result!!.address == "上海市" }
        assertEquals("李四", RetrofitClient.getTokenApiService().getUserInfo().blockingFirst().result!!.name)

        // a restart: the stored data is gone and the app loads the user's data again
        val preferences = PreferenceManager.getDefaultSharedPreferences(app)
        // commit rather than apply, so the clear is written before loadUserData runs.
        preferences.edit().clear().commit()
        DataLoader.loadUserData()
        StandInData.idleUntil { preferences.getString("preference_user_name", "") == "李四" }
        val again = fragmentOf(open("personal").get())
        assertEquals("李四", again.findPreference("preference_user_name").summary)
        // The stored sex value "2" must show as its list label, so the summary comes from the
        // ListPreference entry rather than the raw value.
        assertEquals("女", again.findPreference("preference_user_sex").summary)
        assertEquals("上海市", again.findPreference("preference_user_address").summary)
        assertEquals("13700000000", again.findPreference("preference_user_sos_phone").summary)
    }

    @Test
    fun clearingTheCacheBringsItsSizeToZero() {
        File(app.cacheDir, "images").mkdirs()
        // A 4096-byte file makes the cache size nonzero before the page opens.
        File(app.cacheDir, "images/a.png").writeBytes(ByteArray(4096))
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val fragment = fragmentOf(open("system").get())
        assertNotEquals("0B", fragment.findPreference("preference_cache_size").summary)
        click(fragment, "preference_cache_size")
        confirm()
        // The same fragment is read again after confirming, so the summary must be refreshed in
        // place without reopening the page.
        assertEquals("0B", fragment.findPreference("preference_cache_size").summary)
    }

    @Test
    fun loggingOutClearsTheLoginAndTheAppStartsLoggedOut() {
        val activity = open("system").get()
        click(fragmentOf(activity), "preference_exit_button")
        confirm()
        assertFalse(SpUtils.get(app, "is_login", false))
        // Both the flag and the stored token must be reset; the defaults passed here differ from
        // what setUp wrote.
        assertEquals("", SpUtils.get(app, "ACCESS_TOKEN", ""))
        // restart is the intent that StandInData.next reports for SplashActivity, and it is handed
        // on to startLoggedOut below.
        val restart = StandInData.next(activity, "SplashActivity")
        // the server drops the token too
        StandInData.idleUntil { refused(token) }
        assertEquals(true, refused(token))
        // the public loads that follow still carry the dropped token, and are answered
        StandInData.startLoggedOut(restart)
    }

    private fun refused(token: String): Boolean {
        // Calls a token-protected endpoint directly, outside the app's client, with the token in
        // the ACCESS-TOKEN header.
        val connection = URL("http://127.0.0.1:${server.port}/1.0/personal/manage").openConnection() as HttpURLConnection
        connection.setRequestProperty("ACCESS-TOKEN", token)
        // The reply is read as a normal body; the test treats errorCode 3003 inside that body as
        // the token being refused, not an HTTP error status.
        return connection.inputStream.bufferedReader().readText().contains("\"errorCode\":3003")
    }
}
