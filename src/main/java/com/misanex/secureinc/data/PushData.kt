/*
 * Groups six mutable string fields, each defaulting to empty, so PushData() builds a blank
 * instance.
 */
package com.misanex.secureinc.data

data class PushData (
    var content: String = "",
    var date: String = "",
    var manager_name: String = "",
    var title: String = "",
    var img_path: String = "",
    var redirect_url: String = ""
)
