package com.misanex.secureinc.activity.account.main

import android.app.TimePickerDialog
import android.widget.TextView
import android.widget.TimePicker
import com.misanex.secureinc.R
import java.util.Calendar

internal class GuestExpiredTimeActivityInitStartTimePickerTimeSetListenerClosure1x1(
        private val closure: GuestExpiredTimeActivityInitStartTimePickerClosure
) : TimePickerDialog.OnTimeSetListener {

    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        val activity = closure.activity
        activity.startTimePicker.set(Calendar.HOUR_OF_DAY, hourOfDay)
        activity.startTimePicker.set(Calendar.MINUTE, minute)
        activity.updateTimeInView(activity.findViewById<TextView>(R.id.btnStartTime),
                activity.startTimePicker)

        activity.initEndTimePicker()
        activity.enableRegisterButton()
    }

}
