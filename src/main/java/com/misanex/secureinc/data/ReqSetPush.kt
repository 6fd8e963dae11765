/*
 * Pairs a mode, email and token with an active flag, none of which has a default.
 */
package com.misanex.secureinc.data

data class ReqSetPush(
    var mode: String,
    var email: String,
    var token: String,
    var active: Boolean
)
