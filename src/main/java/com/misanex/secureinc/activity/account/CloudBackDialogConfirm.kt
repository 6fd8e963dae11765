/*
 * Clears the activity's session info first, then closes the activity's task through
 * finishAffinity.
 */
package com.misanex.secureinc.activity.account

class CloudBackDialogConfirm(private val activity: CloudActivity) : (Int) -> Unit {
    override fun invoke(which: Int) {
        activity.removeAllSessionInfo()
        activity.finishAffinity()
    }
}
