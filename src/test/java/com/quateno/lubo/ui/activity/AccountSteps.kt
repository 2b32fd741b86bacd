package com.quateno.lubo.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.quateno.lubo.R
import com.quateno.lubo.ui.StandInData
import com.quateno.stub.ApiServer
import org.junit.Assert.fail
import org.robolectric.Robolectric

/** Steps shared by the account tests. */
object AccountSteps {
    /** The last SMS code the server wrote to its log for the phone. */
    fun ApiServer.code(phone: String): String? =
            ApiServer::class.java.getDeclaredMethod("codeFor", String::class.java)
                    .apply { isAccessible = true }.invoke(this, phone) as String?

    /** Runs the main looper until the condition holds, while network calls run. */
    fun waitFor(condition: () -> Boolean) {
        StandInData.idleUntil(condition = condition)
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
        waitFor { login.isFinishing || login.findViewById<EditText>(R.id.loginPwd)!!.text.isEmpty() }
        return login
    }
}
