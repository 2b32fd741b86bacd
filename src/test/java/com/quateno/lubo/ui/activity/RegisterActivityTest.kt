/*
 * Walks the three-page registration pager against TestServer, then proves the new account works by
 * logging in once with the password and once with an SMS code through the AccountSteps helpers.
 * The server records the code it issues for each phone number, and codeFor reads it back so the
 * test can type it. A null code shows that no request reached the server. Each step waits on the
 * pager's position or on view state, because pages and network replies arrive asynchronously.
 */
package com.quateno.lubo.ui.activity

import android.support.v4.view.ViewPager
import android.view.View
import com.quateno.lubo.R
import com.quateno.lubo.TestServer
import com.quateno.lubo.ui.activity.AccountSteps.click
import com.quateno.lubo.ui.activity.AccountSteps.loginWithPassword
import com.quateno.lubo.ui.activity.AccountSteps.openLogin
import com.quateno.lubo.ui.activity.AccountSteps.type
import com.quateno.lubo.ui.activity.AccountSteps.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {
    private val server = TestServer.start()

    @After
    fun stop() = server.stop()

    @Test
    fun registersInThreeStepsThenLogsInByPasswordAndCode() {
        val phone = "13912345678"
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        val pager = register.findViewById<ViewPager>(R.id.registerViewPager)!!
        // The number page is built by the pager after setup, so its field may not exist yet when
        // the activity is returned.
        waitFor { register.findViewById<View>(R.id.registerPhone) != null }
        register.type(R.id.registerPhone, "139123")
        register.click(R.id.sendVerCode)
        // A six-digit number is rejected before any request: a toast is shown and the server has
        // issued no code for it.
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast())
        assertNull(server.codeFor("139123"))
        register.type(R.id.registerPhone, phone)
        register.click(R.id.sendVerCode)
        waitFor { pager.currentItem == 1 }
        // back on the number page, the same number can be sent again
        register.click(R.id.goBack)
        waitFor { pager.currentItem == 0 }
        // Sending again for the same number must still move on to the code page.
        register.click(R.id.sendVerCode)
        waitFor { pager.currentItem == 1 }
        // Uses the code the server issued for this number, after the second send.
        register.type(R.id.registerVerCode, server.codeFor(phone)!!)
        register.click(R.id.verCodeSubmit)
        waitFor { pager.currentItem == 2 && register.findViewById<View>(R.id.registerPwd) != null }
        register.type(R.id.registerPwd, "abc12345")
        register.type(R.id.registerPwdAgain, "abc12345")
        register.click(R.id.registerSubmit)
        waitFor { register.isFinishing }

        // loginWithPassword returns the login activity, which the test expects to finish only when
        // the new password is accepted.
        assertTrue(loginWithPassword(phone, "abc12345").isFinishing)
        val byCode = openLogin()
        byCode.click(R.id.tv_code_login)
        byCode.type(R.id.loginPhone, phone)
        byCode.click(R.id.btn_get_verify_code)
        // The get-code button turning disabled is the sign that the code request was made, so the
        // code can be read next.
        waitFor { !byCode.findViewById<View>(R.id.btn_get_verify_code)!!.isEnabled }
        byCode.type(R.id.loginCode, server.codeFor(phone)!!)
        byCode.click(R.id.btn_start_login)
        waitFor { byCode.isFinishing }
    }
}
