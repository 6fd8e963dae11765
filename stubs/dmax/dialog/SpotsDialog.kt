// Stand-in for dmax.dialog.SpotsDialog (com.github.d-max:spots-dialog is not served here): its Builder gives a
// plain AlertDialog with the message, theme and cancelable flag, without the animated spots.
package dmax.dialog

import android.app.AlertDialog
import android.content.Context

class SpotsDialog {
    class Builder {
        private var context: Context? = null
        private var message: String? = null
        private var cancelable = true
        private var themeId = 0

        fun setContext(context: Context) = apply { this.context = context }

        fun setMessage(message: String) = apply { this.message = message }

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun setTheme(themeId: Int) = apply { this.themeId = themeId }

        /**
         * Theme 0 gives the platform's default dialog theme, not the library's spots style.
         */
        fun build(): AlertDialog =
            AlertDialog.Builder(context, themeId).setMessage(message).setCancelable(cancelable).create()
    }
}
