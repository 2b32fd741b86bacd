/*
 * Holds a token and a user name as strings, both empty by default.
 */
package com.quateno.lubo.bean

class UserToken {
    var token = ""
    var userName = ""
}
