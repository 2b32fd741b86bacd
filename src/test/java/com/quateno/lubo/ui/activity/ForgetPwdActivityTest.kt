/*
 * Walks ForgetPwdActivity through its three steps: request an SMS code, submit it, then set a new
 * password. Each wait reads a view state that the screen changes only after the server replies,
 * and the code itself is taken from the test server. Two logins afterwards show that the old
 * password is refused and the new one accepted.
 */
package com.quateno.lubo.ui.activity

import android.view.View
import android.widget.EditText
import com.quateno.lubo.R
import com.quateno.lubo.TestServer
import com.quateno.lubo.ui.activity.AccountSteps.click
import com.quateno.lubo.ui.activity.AccountSteps.loginWithPassword
import com.quateno.lubo.ui.activity.AccountSteps.type
import com.quateno.lubo.ui.activity.AccountSteps.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ForgetPwdActivityTest {
    private val server = TestServer.start()

    @After
    fun stop() = server.stop()

    @Test
    fun resetsForgottenPasswordAfterSmsCode() {
        val phone = "13800000000"
        val forget = Robolectric.buildActivity(ForgetPwdActivity::class.java).setup().get()
        forget.type(R.id.loginPhone_forget, phone)
        forget.click(R.id.btn_get_verify_code_forget)
        // The button turns disabled once the code has been sent, which marks the request as done.
        waitFor { !forget.findViewById<View>(R.id.btn_get_verify_code_forget)!!.isEnabled }
        // codeFor returns null when no code was issued for the phone, and the !! then fails the
        // test.
        forget.type(R.id.loginCode_forget, server.codeFor(phone)!!)
        forget.click(R.id.btn_forget_next_forget)
        // Hiding the code step shows that the code was accepted and the password step is up.
        waitFor { forget.findViewById<View>(R.id.ll_send_code)!!.visibility == View.GONE }
        forget.type(R.id.password_forget, "new-pass1")
        forget.type(R.id.confirmPassword_forget, "new-pass1")
        forget.click(R.id.btn_forget_confirm)
        waitFor { forget.isFinishing }
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast())

        val old = loginWithPassword(phone, "123456")
        // A refused login keeps the screen open and clears the password field.
        assertFalse(old.isFinishing)
        assertTrue(old.findViewById<EditText>(R.id.loginPwd)!!.text.isEmpty())
        assertTrue(loginWithPassword(phone, "new-pass1").isFinishing)
    }
}
