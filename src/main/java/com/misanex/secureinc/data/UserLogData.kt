/*
 * Holds an ArrayList of UserLogJSON entries; each instance built without a list gets its own new
 * empty one.
 */
package com.misanex.secureinc.data

import java.util.ArrayList

data class UserLogData(
    var data: ArrayList<UserLogJSON> = arrayListOf()
)
