/*
 * Holds an agreement file name and an integer isAgree value, which default to empty and 0.
 */
package com.quateno.lubo.bean

class Agreement {
    var isAgree: Int = 0
    var fileName = ""
}
