/*
 * Groups a mode with mac, lat and lng as four required, mutable strings.
 */
package com.misanex.secureinc.data

data class ReqAddAgent(
    var mode: String,
    var mac: String,
    var lat: String,
    var lng: String
)
