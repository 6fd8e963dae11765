/*
 * Holds a MAC, alias and city as strings, each defaulting to empty.
 */
package com.misanex.secureinc.data

data class PushAgentData(
    var mac: String = "",
    var alias: String = "",
    var city: String = "",
)
