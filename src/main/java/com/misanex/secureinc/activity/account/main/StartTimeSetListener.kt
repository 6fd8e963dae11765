/*
 * Applies the start time chosen in the dialog: the hour and minute go into the activity's
 * startTimePicker, and the start-time button text is refreshed.
 */
package com.misanex.secureinc.activity.account.main

import android.app.TimePickerDialog
import android.widget.TextView
import android.widget.TimePicker
import com.misanex.secureinc.R
import java.util.Calendar

internal class StartTimeSetListener(
        private val clickListener: StartTimeClickListener
) : TimePickerDialog.OnTimeSetListener {

    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        val activity = clickListener.activity
        activity.startTimePicker.set(Calendar.HOUR_OF_DAY, hourOfDay)
        activity.startTimePicker.set(Calendar.MINUTE, minute)
        activity.updateTimeInView(activity.findViewById<TextView>(R.id.btnStartTime),
                activity.startTimePicker)

        // Then re-attaches the end-time click handler and calls enableRegisterButton, the same
        // steps the end-time listener takes.
        activity.initEndTimePicker()
        activity.enableRegisterButton()
    }

}
