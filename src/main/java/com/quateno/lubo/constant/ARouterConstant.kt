/*
 * Route path constants; RetrofitClient builds LOGIN to open the login screen.
 */
package com.quateno.lubo.constant

object ARouterConstant {

    const val LOGIN = "/login/LoginActivity"


}
