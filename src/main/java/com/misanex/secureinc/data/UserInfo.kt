/*
 * Wraps an errcode, defaulting to zero, together with a UserInfoData whose map starts empty.
 */
package com.misanex.secureinc.data

data class UserInfo(
    var errcode: Int = 0,
    var data: UserInfoData = UserInfoData()
)
