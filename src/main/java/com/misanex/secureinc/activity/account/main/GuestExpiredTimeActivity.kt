/*
 * Lets a user pick a start and end date and time for guest access tied to a QR code, then posts
 * them to the server. Dates and times live in four separate Calendars, each shown as text on its
 * own button. The register task reads back those button texts, not the Calendars, and sends them
 * with the QR code and location taken from the launching intent. A server reply of "[]" counts as
 * success and closes the screen after confirmation.
 */
package com.misanex.secureinc.activity.account.main

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.misanex.secureinc.R
import com.misanex.secureinc.common.BaseActivity
import com.misanex.secureinc.common.DP
import com.misanex.secureinc.common.positiveButton
import com.misanex.secureinc.ui.setSafeOnClickListener
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

class GuestExpiredTimeActivity : BaseActivity() {
    /**
     * The two date Calendars hold only the year, month and day in use; the hour and minute are
     * kept separately in startTimePicker and endTimePicker.
     */
    var startCalendar: Calendar = Calendar.getInstance()
    var endCalendar: Calendar = Calendar.getInstance()
    var startTimePicker: Calendar = Calendar.getInstance()
    var endTimePicker: Calendar = Calendar.getInstance()

    var curLat: Double = 0.0
    var curLng: Double = 0.0
    var curCountry: String = ""
    var curCity: String = ""
    var curQRCode: String = ""

    var qrCodePath: String = "/guest"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        create(R.layout.activity_guest_time, View.INVISIBLE)
        supportActionBar?.title = getString(R.string.titleGuestTimeExpired)

        // The three string extras must be present, because these fields are non-null and a missing
        // extra fails on assignment; the coordinates fall back to 0.0.
        curQRCode = intent.getStringExtra("curQRCode")
        curCity = intent.getStringExtra("curCity")
        curCountry = intent.getStringExtra("curCountry")
        curLng = intent.getDoubleExtra("curLng", 0.0)
        curLat = intent.getDoubleExtra("curLat", 0.0)

        initRegisterButton()
        initStartDatePicker()
        initEndDatePicker()

        initStartTimePicker()
        initEndTimePicker()

        updateDateInView(findViewById<TextView>(R.id.btnStartDate), startCalendar)
        updateTimeInView(findViewById<TextView>(R.id.btnStartTime), startTimePicker)
        // The default end date is one month ahead minus one day, so day 15 gives day 14 of the
        // next month; the end time starts as the current time, like the start time.
        endCalendar.add(Calendar.MONTH, 1)
        endCalendar.add(Calendar.DATE, -1)
        updateDateInView(findViewById<TextView>(R.id.btnEndDate), endCalendar)
        updateTimeInView(findViewById<TextView>(R.id.btnEndTime), endTimePicker)
    }

    private fun updateDateInView(button: TextView?, calendar: Calendar) {
        val myFormat = "yyyy-MM-dd" // 보여주는 형식
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        // This button text is what getDateString later joins and sends, so its format is the one
        // the server receives.
        button!!.text = sdf.format(calendar.time)
    }

    internal fun updateTimeInView(button: TextView?, calendar: Calendar) {
        // Uses the default locale and keeps seconds; the pickers set only the hour and minute, so
        // the seconds shown stay as they were when the activity opened.
        val sdf = SimpleDateFormat("HH:mm:ss")

        button!!.text = sdf.format(calendar.time)
    }

    private fun initStartDatePicker() {
        val date = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            startCalendar.set(Calendar.YEAR, year)
            startCalendar.set(Calendar.MONTH, monthOfYear)
            startCalendar.set(Calendar.DATE, dayOfMonth)
            updateDateInView(findViewById<TextView>(R.id.btnStartDate), startCalendar)
            // Re-attaches the end-date handler; its dialog reads startCalendar on every click, so
            // the new range applies either way.
            initEndDatePicker()

            enableRegisterButton()
        }

        findViewById<TextView>(R.id.btnStartDate).setOnClickListener {
            DatePickerDialog(this, date, startCalendar.get(Calendar.YEAR),
                    startCalendar.get(Calendar.MONTH),
                    startCalendar.get(Calendar.DATE)).show()
        }
    }

    private fun initEndDatePicker() {
        val date = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            endCalendar.set(Calendar.YEAR, year);
            endCalendar.set(Calendar.MONTH, monthOfYear);
            endCalendar.set(Calendar.DATE, dayOfMonth);
            updateDateInView(findViewById<TextView>(R.id.btnEndDate), endCalendar);

            enableRegisterButton();
        };

        findViewById<TextView>(R.id.btnEndDate).setOnClickListener {
            val dialog = DatePickerDialog(this, date, endCalendar.get(Calendar.YEAR),
                    endCalendar.get(Calendar.MONTH),
                    endCalendar.get(Calendar.DATE))

            // The end date may range from the start date up to 30 days (30 × 86,400,000 ms) after
            // it.
            val maxDate = TimeUnit.DAYS.toMillis(30)
            dialog.datePicker.minDate = startCalendar.timeInMillis
            dialog.datePicker.maxDate = startCalendar.timeInMillis + maxDate
            dialog.show()
        };
    }

    private fun initStartTimePicker() {
        findViewById<TextView>(R.id.btnStartTime).setOnClickListener(StartTimeClickListener(this))
    }

    internal fun initEndTimePicker() {
        findViewById<TextView>(R.id.btnEndTime).setOnClickListener {
            // The last argument false shows a 12-hour picker, but the value is stored as 24-hour
            // through HOUR_OF_DAY.
            TimePickerDialog(this,
                    TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                        endTimePicker.set(Calendar.HOUR_OF_DAY, hourOfDay)
                        endTimePicker.set(Calendar.MINUTE, minute)

                        updateTimeInView(findViewById<TextView>(R.id.btnEndTime), endTimePicker)
                        enableRegisterButton()
                    },
                    endTimePicker.get(Calendar.HOUR_OF_DAY),
                    endTimePicker.get(Calendar.MINUTE),
                    false)
                    .show()
        }
    }

    internal fun enableRegisterButton() {
    }

    private fun initRegisterButton() {
        val registerButton = findViewById<Button>(R.id.btnRegisterGuest)

        // Each click starts a new RegisterAsyncTask, whose progress dialog covers the wait.
        registerButton.setSafeOnClickListener {
            RegisterAsyncTask().execute()
        }
    }

    /**
     * Returns true only when the end is strictly later than the start, so equal minutes give
     * false; parse(String) stops after the minutes, so a trailing ":ss" from the button text is
     * ignored.
     */
    @Throws(ParseException::class)
    private fun checkInvalidDateRange(
            startDateString: String,
            endDateString: String
    ): Boolean {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
        DP("===================" + startDateString)
        DP("===================" + endDateString)
        DP((sdf.parse(endDateString).after(sdf.parse(startDateString))).toString())

        return sdf.parse(endDateString).after(sdf.parse(startDateString))
    }

    private fun getDateString(btnDate: TextView, btnTime: TextView): String {
        val date = btnDate.text.toString()
        val time = btnTime.text.toString()

        // Produces "yyyy-MM-dd HH:mm:ss" with a single space, the form sent as startDate and
        // endDate.
        return "$date $time"
    }

    inner class RegisterAsyncTask : AsyncTask<List<String>, Void, String?>() {

        override fun onPreExecute() {
            super.onPreExecute()
            // The dialog stays up until onPostExecute hides it.
            showProgressDialog(getString(R.string.wait))
        }

        protected override fun doInBackground(vararg params: List<String>): String? {
            val startDate = getDateString(findViewById(R.id.btnStartDate), findViewById(R.id.btnStartTime))
            val endDate = getDateString(findViewById(R.id.btnEndDate), findViewById(R.id.btnEndTime))

            DP(startDate)
            DP(endDate)

            DP(">>>>>>" + curQRCode)
            // Runs off the main thread; the server's reply string goes unchanged to onPostExecute.
            return serverHTTPHelper.sendQRcode(qrCodePath, null,
                    curQRCode, curLat, curLng, curCountry, curCity,
                    startDate, endDate)
        }

        override fun onPostExecute(message: String?) {
            super.onPostExecute(message)
            hideProgressDialog()

            DP("==========22222===========")
            DP(message)

            // Only an exact reply of "[]" means success; any other reply text is shown to the user
            // as an alert.
            if (message != "[]") {
                showSimpleAlert(message!!)
            } else {
                showAlertDialog(getString(R.string.successRegisterGuest)) {
                    // The activity closes only after the user presses the positive button.
                    positiveButton {
                        finish()
                    }
                }
            }
        }
    }
}
