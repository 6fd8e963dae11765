/*
 * Every field has a default, so PushContentData() builds a blank instance that can be filled field
 * by field. The nested agent starts as a fresh PushAgentData() rather than null.
 */
package com.misanex.secureinc.data

data class PushContentData (
    var name: String = "",
    var email: String = "",
    var comment: String = "",
    var img_path: String = "",
    var manager_name: String = "",
    var old_permit: String = "",
    var new_permit: String = "",
    var model: String = "",
    var sn: String = "",
    var agent: PushAgentData = PushAgentData(),
    var mac: String = "",
    var alias: String = "",
    var city: String = ""
)
