/*
 * Holds the AccessKeyId, AccessKeySecret and SecurityToken strings, each empty by default.
 */
package com.quateno.lubo.bean

class AliSTS {
    var AccessKeyId = ""
    var AccessKeySecret = ""
    var SecurityToken = ""
}
