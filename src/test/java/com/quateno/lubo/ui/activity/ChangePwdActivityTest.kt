/*
 * Checks that ChangePwdActivity first refuses a too-short new password locally, then changes the
 * password on the test server and marks the user signed out. Logging in beforehand through
 * AccountSteps gives the screen a session. Afterwards, two more logins show that only the new
 * password works.
 */
package com.quateno.lubo.ui.activity

import com.quateno.lubo.R
import com.quateno.lubo.TestServer
import com.quateno.lubo.ui.activity.AccountSteps.click
import com.quateno.lubo.ui.activity.AccountSteps.loginWithPassword
import com.quateno.lubo.ui.activity.AccountSteps.type
import com.quateno.lubo.ui.activity.AccountSteps.waitFor
import com.quateno.lubo.util.SpUtils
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
class ChangePwdActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, which stop ends.
     */
    private val server = TestServer.start()

    @After
    fun stop() = server.stop()

    @Test
    fun changedPasswordReplacesTheOldOne() {
        val phone = "13800000000"
        val login = loginWithPassword(phone, "123456")
        assertTrue(login.isFinishing)
        val change = Robolectric.buildActivity(ChangePwdActivity::class.java).setup().get()
        change.type(R.id.change_old_pwd, "123456")
        change.type(R.id.change_new_pwd, "abc")
        change.type(R.id.change_again_new_pwd, "abc")
        change.click(R.id.btn_change_pwd)
        // This is read straight after the click with no wait, so the length check runs before any
        // request.
        assertEquals("密码长度不符合要求", ShadowToast.getTextOfLatestToast())
        change.type(R.id.change_new_pwd, "changed1")
        change.type(R.id.change_again_new_pwd, "changed1")
        change.click(R.id.btn_change_pwd)
        // The screen closes only once the server has accepted the change.
        waitFor { change.isFinishing }
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast())
        // The flag is read with a default of true, so a missing flag fails this check as surely as
        // a stored true.
        assertFalse(SpUtils.get(change, "is_login", true))

        assertFalse(loginWithPassword(phone, "123456").isFinishing)
        assertTrue(loginWithPassword(phone, "changed1").isFinishing)
    }
}
