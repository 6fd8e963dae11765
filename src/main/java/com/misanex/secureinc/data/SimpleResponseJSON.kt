/*
 * Holds an alert text and an errcode, which default to an empty string and zero.
 */
package com.misanex.secureinc.data

data class SimpleResponseJSON (
    var alert : String = "",
    var errcode : Int = 0
)
