/*
 * Drives LoginActivity under Robolectric for the account tests. openLogin builds the screen, and
 * type and click reach its views by id, throwing if the id is not in that layout. waitFor idles
 * until a condition holds. loginWithPassword chains these steps and returns the screen whatever
 * the outcome, so callers tell success from isFinishing.
 */
package com.quateno.lubo.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.quateno.lubo.R
import com.quateno.lubo.ui.StandInData
import org.junit.Assert.fail
import org.robolectric.Robolectric

/** Steps shared by the account tests. */
object AccountSteps {
    /** Runs the main looper until the condition holds, while network calls run. */
    fun waitFor(condition: () -> Boolean) {
        StandInData.idleUntil(condition = condition)
        // idleUntil can return with the condition still false, so this check turns a timeout into
        // a failed test.
        if (!condition()) fail("condition not met")
    }

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)

    fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()

    fun openLogin(intent: Intent = Intent()): Activity =
        Robolectric.buildActivity(LoginActivity::class.java, intent.setClassName("com.quateno.lubo", LoginActivity::class.java.name)).setup().get()

    /** Logs in through the login screen; the screen closes once the user data are loaded. */
    fun loginWithPassword(phone: String, pwd: String): Activity {
        val login = openLogin()
        login.type(R.id.loginPhone, phone)
        login.type(R.id.loginPwd, pwd)
        login.click(R.id.btn_start_login)
        // A refused password clears the field instead of closing the screen, so the wait ends on
        // either outcome.
        waitFor { login.isFinishing || login.findViewById<EditText>(R.id.loginPwd)!!.text.isEmpty() }
        return login
    }
}
