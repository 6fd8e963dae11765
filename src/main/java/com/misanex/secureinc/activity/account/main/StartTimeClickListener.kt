/*
 * Opens a 12-hour TimePickerDialog preset to the hour and minute held in activity.startTimePicker,
 * and hands the chosen time to a StartTimeSetListener built around this listener.
 */
package com.misanex.secureinc.activity.account.main

import android.app.TimePickerDialog
import android.view.View
import java.util.Calendar

class StartTimeClickListener(val activity: GuestExpiredTimeActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        TimePickerDialog(activity, StartTimeSetListener(this), activity.startTimePicker.get(Calendar.HOUR_OF_DAY) , activity.startTimePicker.get(Calendar.MINUTE), false).show()
    }
}
