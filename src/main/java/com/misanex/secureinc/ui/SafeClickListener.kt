package com.misanex.secureinc.ui

import android.os.SystemClock
import android.view.View

class SafeClickListener(
    private var defaultInterval: Int = 500,
    private val onSafeClick: (view: View) -> Unit
): View.OnClickListener {

    private var lastTimeClicked: Long = 0
    override fun onClick(v: View) {
        if(SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval){
            return
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSafeClick(v)
    }
}
