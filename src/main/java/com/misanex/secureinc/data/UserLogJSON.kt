/*
 * Describes one log entry, whose numeric fields default to zero and whose alias defaults to empty.
 */
package com.misanex.secureinc.data

data class UserLogJSON(
    var dev_type: Int = 0,
    var regdate: Long = 0,
    var did: Int = 0,
    var alias: String = "",
    var tna_mode: Int = 0
)
