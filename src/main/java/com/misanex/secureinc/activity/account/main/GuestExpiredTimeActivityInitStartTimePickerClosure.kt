package com.misanex.secureinc.activity.account.main

import android.app.TimePickerDialog
import android.view.View
import java.util.Calendar

class GuestExpiredTimeActivityInitStartTimePickerClosure(val activity: GuestExpiredTimeActivity) : android.view.View.OnClickListener {
    override fun onClick(v: View) {
        TimePickerDialog(activity, GuestExpiredTimeActivityInitStartTimePickerTimeSetListenerClosure1x1(this), activity.startTimePicker.get(Calendar.HOUR_OF_DAY) , activity.startTimePicker.get(Calendar.MINUTE), false).show()
    }
}
