/*
 * Holds a mode, request text, device id, status and user, each defaulting to empty or zero.
 */
package com.misanex.secureinc.data

data class AcCommResponse(

    var mode : String = "",
    var req : String = "",
    var deviceId : Int = 0,
    var status : Int = 0,
    var user : String = ""

)
