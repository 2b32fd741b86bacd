/*
 * Exercises LoginActivity's two modes on a test server. The first test walks password login
 * through its local checks, a wrong password and a right one. It then walks code login through its
 * countdown, a mode switch that resets it, and a successful code. The second test shows that a
 * refused token on another screen sends the user back to login with a flag explaining why. Toasts
 * read with no wait come from checks made before any request.
 */
package com.quateno.lubo.ui.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.quateno.lubo.R
import com.quateno.lubo.TestServer
import com.quateno.lubo.ui.activity.AccountSteps.click
import com.quateno.lubo.ui.activity.AccountSteps.loginWithPassword
import com.quateno.lubo.ui.activity.AccountSteps.openLogin
import com.quateno.lubo.ui.activity.AccountSteps.type
import com.quateno.lubo.ui.activity.AccountSteps.waitFor
import com.quateno.lubo.util.SpUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val server = TestServer.start()

    @After
    fun stop() = server.stop()

    @Test
    fun logsInByPasswordOrCodeAfterItsChecks() {
        val login = openLogin()
        // empty and malformed phones are refused before any request
        login.click(R.id.btn_start_login)
        // An empty phone is refused first.
        assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast())
        // Ten digits, one fewer than the number accepted later, so the format check refuses it.
        login.type(R.id.loginPhone, "1380000000")
        login.click(R.id.btn_start_login)
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast())
        login.click(R.id.tv_code_login)
        // The code button runs the same phone check before asking for a code.
        login.click(R.id.btn_get_verify_code)
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast())
        // No code was issued, so the check stopped the request.
        assertNull(server.codeFor("1380000000"))
        // Back to password mode for the rest of this screen.
        login.click(R.id.tv_pwd_login)
        // a wrong password shows the server's message and clears the field
        login.type(R.id.loginPhone, "13800000000")
        login.type(R.id.loginPwd, "654321")
        login.click(R.id.btn_start_login)
        waitFor { ShadowToast.getTextOfLatestToast() == "密码错误" }
        // The wrong password clears the field and leaves the screen open.
        assertTrue(login.findViewById<EditText>(R.id.loginPwd)!!.text.isEmpty())
        assertFalse(login.isFinishing)

        // A fresh screen with the right password closes itself once the user data are loaded.
        assertTrue(loginWithPassword("13800000000", "123456").isFinishing)
        // Read with a default of false, so only a stored true passes.
        assertTrue(SpUtils.get(login, "is_login", false))

        // by SMS code: the button counts down once the code is sent
        val byCode = openLogin()
        byCode.click(R.id.tv_code_login)
        // Code mode shows the code field.
        assertEquals(View.VISIBLE, byCode.findViewById<View>(R.id.rl_loginCode)!!.visibility)
        byCode.type(R.id.loginPhone, "13800000000")
        byCode.click(R.id.btn_get_verify_code)
        // Waits for both the issued code and the disabled button, since the countdown starts only
        // after sending.
        waitFor { server.codeFor("13800000000") != null && !byCode.findViewById<View>(R.id.btn_get_verify_code)!!.isEnabled }
        // The countdown text starts from 60 seconds.
        assertEquals("60 秒后重新获取", byCode.findViewById<TextView>(R.id.btn_get_verify_code)!!.text.toString())
        // switching to password login and back ends the countdown and frees the button
        byCode.click(R.id.tv_pwd_login)
        byCode.click(R.id.tv_code_login)
        // The switch ended the countdown, so the button is usable again.
        assertTrue(byCode.findViewById<View>(R.id.btn_get_verify_code)!!.isEnabled)
        byCode.click(R.id.btn_start_login)
        // An empty code is refused before any request.
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast())
        byCode.type(R.id.loginCode, server.codeFor("13800000000")!!)
        byCode.click(R.id.btn_start_login)
        waitFor { byCode.isFinishing }
    }

    @Test
    fun refusedTokenOpensLoginScreen() {
        val app = RuntimeEnvironment.getApplication()
        // The server does not accept this stored token, so the first authorized request is
        // refused.
        SpUtils.put(app, "ACCESS_TOKEN", "expired")
        val change = Robolectric.buildActivity(ChangePwdActivity::class.java).setup().get()
        change.type(R.id.change_old_pwd, "123456")
        change.type(R.id.change_new_pwd, "654321")
        change.type(R.id.change_again_new_pwd, "654321")
        change.click(R.id.btn_change_pwd)
        // peek leaves the intent in the queue, for nextStartedActivity to take on the next line.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("com.quateno.lubo.ui.activity.LoginActivity", intent.component!!.className)
        // 0 is the default read when the extra is absent. With start_status 1, the login screen
        // shows the expired-session toast checked below.
        assertEquals(1, intent.getIntExtra("start_status", 0))
        // openLogin points the captured intent at LoginActivity before building it.
        val login = openLogin(intent)
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast())
    }
}
