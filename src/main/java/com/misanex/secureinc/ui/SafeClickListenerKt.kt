@file:JvmName("SafeClickListenerKt")

package com.misanex.secureinc.ui

import android.view.View
import android.widget.CompoundButton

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
