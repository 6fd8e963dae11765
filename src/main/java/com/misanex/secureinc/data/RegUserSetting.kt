/*
 * The mode and email fields must be given at construction, while passwd may be omitted.
 */
package com.misanex.secureinc.data

data class RegUserSetting (
    var mode: String,
    var email: String,
    var passwd: String = ""
)
