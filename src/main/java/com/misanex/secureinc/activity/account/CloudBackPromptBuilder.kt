/*
 * Wires the confirm and cancel handlers into an alert dialog builder for the cloud back prompt.
 */
package com.misanex.secureinc.activity.account

import android.app.AlertDialog
import com.misanex.secureinc.common.negativeButton
import com.misanex.secureinc.common.positiveButton

class CloudBackPromptBuilder(private val activity: CloudActivity) : (AlertDialog.Builder) -> Unit {
    override fun invoke(alertDialog: AlertDialog.Builder) {
        alertDialog.positiveButton(CloudBackPromptConfirm(activity))
        alertDialog.negativeButton(CloudBackPromptCancel)
    }
}
