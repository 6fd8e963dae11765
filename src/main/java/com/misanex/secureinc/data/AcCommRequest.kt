package com.misanex.secureinc.data

//request
data class AcCommRequest(

    var mode : String,
    var id : Int,
    var user : String
)
