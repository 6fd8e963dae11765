/*
 * Pairs a string-to-string map with an integer error code, defaulting to empty and zero.
 */
package com.misanex.secureinc.data

data class LoginResponse(
    var data: Map<String, String> = emptyMap(),
    var errcode: Int = 0
)
