/*
 * Debounces checked changes: the callback runs only when at least defaultInterval milliseconds
 * have passed since the last accepted change. Changes inside that window are dropped, not queued.
 */
package com.misanex.secureinc.ui

import android.os.SystemClock
import android.widget.CompoundButton

class SafeCheckedChangeListener(
    private var defaultInterval: Int = 500,
    private val onSafeCheckedChange: (view: CompoundButton?) -> Unit
): CompoundButton.OnCheckedChangeListener {

    private var lastTimeChecked: Long = 0
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if(SystemClock.elapsedRealtime() - lastTimeChecked < defaultInterval) return
        lastTimeChecked = SystemClock.elapsedRealtime()
        onSafeCheckedChange(buttonView)
    }
}
