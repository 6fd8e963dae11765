/*
 * Carries a mode, email and passwd, all of which must be given at construction.
 */
package com.misanex.secureinc.data

data class ReqLogin(
    var mode: String,
    var email: String,
    var passwd: String
)
