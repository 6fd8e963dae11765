/*
 * Mirrors UserInfo's shape with an errcode and a UserLogData, which default to zero and an empty
 * list.
 */
package com.misanex.secureinc.data

data class UserLogList (
    var errcode: Int = 0,
    var data: UserLogData = UserLogData()
)
