/*
 * Debounces clicks the same way, and adds extensions that install debounced click or checked
 * listeners with the default 500 ms interval.
 */
package com.misanex.secureinc.ui

import android.os.SystemClock
import android.view.View
import android.widget.CompoundButton

class SafeClickListener(
    private var defaultInterval: Int = 500,
    private val onSafeClick: (view: View) -> Unit
): View.OnClickListener {

    private var lastTimeClicked: Long = 0
    override fun onClick(v: View) {
        if(SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval){
            return
        }
        // The time updates only on accepted clicks, so for clicks at 0, 300 and 600 ms, the first
        // and third run.
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSafeClick(v)
    }
}

/**
 * Each call makes a new listener with its own timer, replacing any click listener set earlier.
 */
fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeClickListener {
        onSafeClick(it)
    }
    setOnClickListener(safeClickListener)
}

fun CompoundButton.setSafeOnCheckedChangeListener(onSafeCheckedChange: ( compoundButton: CompoundButton?) -> Unit) {
    val safeCheckedChangeListener = SafeCheckedChangeListener{
        onSafeCheckedChange(it)
    }
    setOnCheckedChangeListener(safeCheckedChangeListener)
}
