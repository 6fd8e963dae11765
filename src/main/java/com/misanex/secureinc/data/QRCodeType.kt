/*
 * Holds three strings that default to empty, plus an integer errorcode that defaults to 0.
 */
package com.misanex.secureinc.data

data class QRCodeType(
    var message: String = "",
    var qrcode_type: String = "",
    var qrcode_value: String = "",
    var errorcode: Int = 0
)
