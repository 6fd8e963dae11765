/*
 * Lets the user edit the server host, saves it to prefs as an https URL, then checks the server on
 * a background task and shows a progress dialog while it runs. The click handler and the task
 * share previousUrl, so the prior URL can be restored when the check fails.
 */
package com.misanex.secureinc.activity.account.main

import android.os.AsyncTask
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.misanex.secureinc.R
import com.misanex.secureinc.common.BaseActivity
import com.misanex.secureinc.common.DP
import com.misanex.secureinc.ui.setSafeOnClickListener

/**
 * Activity for setting server address.
 */
class ServerAddressActivity : BaseActivity() {
    private var previousUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        create(R.layout.activity_server_address, View.INVISIBLE)
        val address = findViewById<EditText>(R.id.tfAddress)
        address.setText(prefs.WEB_URL!!.split("//")[1])

        supportActionBar?.apply {
            title = this@ServerAddressActivity.getString(R.string.serverSetting)
        }
        findViewById<Button>(R.id.btnSave).setSafeOnClickListener {
            DP(findViewById<EditText>(R.id.tfAddress).text.toString())
            previousUrl = prefs.WEB_URL
            prefs.WEB_URL = "https://" + findViewById<EditText>(R.id.tfAddress).text.toString().substringAfter("//")
            DP(prefs.WEB_URL)
            CheckServerAsyncTask().execute()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return true
    }

    inner class CheckServerAsyncTask : AsyncTask<List<Boolean?>?, Any?, Boolean>() {
        override fun onPreExecute() {
            super.onPreExecute()
            showProgressDialog(getString(R.string.wait))
        }

        protected override fun doInBackground(vararg lists: List<Boolean?>?): Boolean {
            return serverHTTPHelper.checkServerAlive()
        }

        override fun onPostExecute(success: Boolean) {
            super.onPostExecute(success)
            hideProgressDialog()
            DP("**********")

            if (success) {
                showSimpleAlert(getString(R.string.successChagneAddress))
            } else {
                // The new URL was stored before the check ran, so a failed check restores the
                // value saved when Save was clicked.
                prefs.WEB_URL = previousUrl
                showSimpleAlert(getString(R.string.invalidAddress))
            }
        }
    }
}
