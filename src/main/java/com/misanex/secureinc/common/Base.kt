/*
 * UI helpers. The two AlertDialog.Builder extensions set the platform OK or Cancel label and pass
 * only the clicked button index to the callback. showToast shows a short toast centered on screen
 * using the app's own layout.
 */
package com.misanex.secureinc.common

import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.misanex.secureinc.R

/**
 * positiveButton 버튼 생성
 */
fun AlertDialog.Builder.positiveButton(handleClick: (which: Int) -> Unit = {}) {
    setPositiveButton(android.R.string.ok) { _, which -> handleClick(which) }
}

/**
 * negativeButton 버튼 생성
 */
fun AlertDialog.Builder.negativeButton(handleClick: (which: Int) -> Unit = {}) {
    setNegativeButton(android.R.string.cancel) { _, which -> handleClick(which) }
}

fun showToast(ctx : Context, message : String) {
    val toastView = LayoutInflater.from(ctx).inflate(R.layout.custom_toast_view, null)
    toastView.findViewById<TextView>(R.id.txtToastMessage).text = message
    val toast = Toast(ctx)
    // Assigning a custom view replaces the default toast text, so the message must be placed in
    // txtToastMessage first.
    toast.view = toastView
    toast.duration = Toast.LENGTH_SHORT
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.show()
}
