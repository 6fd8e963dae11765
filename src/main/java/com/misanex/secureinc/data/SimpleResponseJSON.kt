package com.misanex.secureinc.data

data class SimpleResponseJSON (
    var alert : String = ""
)
