/*
 * Holds a MAC, latitude, longitude, country and city, each defaulting to empty or zero.
 */
package com.misanex.secureinc.data

data class AgentQRCode(
    var mac: String = "",
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var curCountry: String = "",
    var curCity: String = "",
)
