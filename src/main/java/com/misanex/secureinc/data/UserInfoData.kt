/*
 * Keeps user_info as a string-to-string map, which stays empty unless another map is supplied.
 */
package com.misanex.secureinc.data

data class UserInfoData(
    var user_info: Map<String, String> = mapOf()
)
