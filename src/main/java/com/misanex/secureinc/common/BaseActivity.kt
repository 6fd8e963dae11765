/*
 * Shared base for the app's screens. Subclasses call create(), which sets the layout, keeps the
 * screen on, builds the HTTP helper and input method manager, refreshes the preferences held in
 * the companion object, and starts a remote config fetch. The remaining members are helpers used
 * after that call: navigation intents, runtime permission checks (direct platform requests or
 * through Dexter), alerts built on one custom message view, and a progress dialog kept in a field
 * so show and hide calls pair up. Reading serverHTTPHelper or prefs before create() throws,
 * because both are lateinit.
 */
package com.misanex.secureinc.common

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.LocaleList
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.misanex.secureinc.R
import com.misanex.secureinc.activity.account.CloudActivity
import com.misanex.secureinc.activity.account.LoginActivity
import com.misanex.secureinc.activity.account.MyQRCodeActivity
import com.misanex.secureinc.activity.account.main.GuestExpiredTimeActivity
import com.misanex.secureinc.activity.account.main.ServerAddressActivity
import com.misanex.secureinc.helper.ServerHTTPHelper
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import dmax.dialog.SpotsDialog
import java.util.Locale

open class BaseActivity : AppCompatActivity() {
    companion object {
        /**
         * Held in the companion object, so every BaseActivity shares one reference. Each create()
         * replaces it, and reading it before any create() has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var prefs: MySharedPreferences
    }

    lateinit var serverHTTPHelper: ServerHTTPHelper

    private var imm: InputMethodManager? = null
    /**
     * Holds the dialog from showProgressDialog so hideProgressDialog can dismiss it. Stays null
     * until the first show.
     */
    var progressDialog: AlertDialog? = null

    /**
     * Must run before any helper that uses serverHTTPHelper, imm or prefs. The remote config fetch
     * starts last, after the fields are assigned.
     */
    fun create(layoutID: Int, visibility: Int, titleName: String = "") {
        setContentView(layoutID)

        // Keeps the display awake for as long as this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        serverHTTPHelper = ServerHTTPHelper(this)
        imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Built from applicationContext, so the instance shared through the companion does not
        // hold on to this activity.
        prefs = MySharedPreferences(applicationContext)

        remoteConfigInit()
    }

    /**
     * Finishes the current screen after starting login, so Back does not return to it.
     */
    fun moveToLoginActivity(mode: String = "") {
        val intent: Intent = Intent(applicationContext, LoginActivity::class.java)
        startActivity(intent)
        this.finish()
    }

    /**
     * The receiving screen must read these extras under the keys "uri" and "viewType". A null
     * argument is stored as a null extra.
     */
    fun moveToCloudActivity(uri: String?, viewType: String?) {
        val intent: Intent = Intent(applicationContext, CloudActivity::class.java)
        intent.putExtra("uri", uri)
        intent.putExtra("viewType", viewType)
        startActivity(intent)
    }

    fun moveToMyQRCodeActivity() {
        val intent: Intent = Intent(applicationContext, MyQRCodeActivity::class.java)
        startActivity(intent)
    }

    fun moveToServerActivity() {
        val intent: Intent = Intent(applicationContext, ServerAddressActivity::class.java)
        startActivity(intent)
    }

    /**
     * The coordinates go in as Double extras, so the receiver has to read them as doubles under
     * the same keys.
     */
    fun moveToGuestActivity(curQRCode: String, curCity: String, curCountry: String, curLng: Double, curLat: Double) {
        val intent = Intent(applicationContext, GuestExpiredTimeActivity::class.java)
        intent.putExtra("curQRCode", curQRCode)
        intent.putExtra("curCity", curCity)
        intent.putExtra("curCountry", curCountry)
        intent.putExtra("curLng", curLng)
        intent.putExtra("curLat", curLat)
        startActivity(intent)
    }

    /**
     * Returns true below API 23 or when coarse location is already granted. Otherwise it requests
     * coarse and fine together and returns false, and the answer arrives later through
     * onRequestPermissionsResult with this request code. Only coarse is checked, so granted coarse
     * with denied fine still returns true.
     */
    fun checkLocationPermissions(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION)
            return false
        }
        return true
    }

    /**
     * Only CAMERA decides the result. Write storage is requested alongside it but is not checked.
     */
    fun checkCameraPermissions(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSIONS_REQUEST_CODE_ACCESS_CAMERA)
            return false
        }
        return true
    }

    /**
     * Only informs the user with an alert; nothing here changes the notification setting.
     */
    fun checkNotificationPermissions() {
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            val description = getString(R.string.notPermissionPushDescription)
            showSimpleAlert(description)
        }
    }

    /**
     * The caller's lambda configures the builder first. Cancelable, the "user"/"guest" items and
     * the message view are set after it, so they override anything the lambda set for those
     * properties.
     */
    fun showSelectUserTypeDialog(message: String, dialogBuild: AlertDialog.Builder.() -> Unit) {
        val options: Array<CharSequence> = arrayOf("user", "guest")

        var alertDialogBuilder = AlertDialog.Builder(this)
        dialogBuild.invoke(alertDialogBuilder)
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setItems(options, DialogInterface.OnClickListener { dialogInterface, i ->

        })
        alertDialogBuilder.setView(getAlertTextView(message))

        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    /**
     * Back and outside touches cannot close this dialog, so it closes only through a button that
     * the lambda adds.
     */
    fun showAlertDialog(message: String, dialogBuild: AlertDialog.Builder.() -> Unit) {
        var alertDialogBuilder = AlertDialog.Builder(this)
        dialogBuild.invoke(alertDialogBuilder)
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setView(getAlertTextView(message))

        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    /**
     * Defaults apply until a fetch succeeds and is activated. fetch(60L) reuses values fetched
     * within the last 60 seconds. A failed fetch leaves the defaults or the previously activated
     * values in place. Runs on every create().
     */
    private fun remoteConfigInit() {
        val configSetting = FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build()

        val defaultValue = HashMap<String, Any>()
        // Value returned for "latest_version" until a fetched value has been activated.
        defaultValue.put("latest_version", "1.0.10")

        FirebaseRemoteConfig.getInstance().apply {
            setConfigSettings(configSetting)
            setDefaults(defaultValue)

            fetch(60L).addOnCompleteListener() {
                if (it.isSuccessful) {
                    DP("RemoteConfig : remote config is fetched.")
                    activateFetched()
                }
            }
        }
    }

    /**
     * Inflated with no parent, so the root's layout params are ignored. custom_alert_view must
     * contain a TextView with id txtMessage, or setting the text throws.
     */
    fun getAlertTextView(message: String): View {
        val view = layoutInflater.inflate(R.layout.custom_alert_view, null)
        val txtAlert = view.findViewById<TextView>(R.id.txtMessage)
        txtAlert.text = message
        return view
    }

    fun requestLocationPermissions() {
        // check() asks for both permissions. Dexter calls onPermissionsChecked with the outcome,
        // or first calls onPermissionRationaleShouldBeShown when the system wants an explanation
        // shown.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                ).withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        // Shows the toast whenever any permission is denied, even if the other was
                        // granted.
                        if (!report.areAllPermissionsGranted()) {
                            Toast.makeText(this@BaseActivity, "All permissions need to be granted to get the location.", Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>, token: PermissionToken) {
                        AlertDialog.Builder(this@BaseActivity)
                                .setTitle("Permissions Error!")
                                .setMessage("Please allow permissions to get the location.")
                                .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                                    dialog.dismiss()
                                    // Tells Dexter to stop this request, so onPermissionsChecked
                                    // reports the permissions as denied.
                                    token.cancelPermissionRequest()
                                }
                                .setPositiveButton(android.R.string.ok) { dialog, _ ->
                                    dialog.dismiss()
                                    // Resumes the system permission prompt after the explanation.
                                    token.continuePermissionRequest()
                                }
                                .setOnDismissListener { token.cancelPermissionRequest() }
                                .show()
                    }
                }).check()
    }

    fun requestCameraPermission() {
        // Same Dexter flow as requestLocationPermissions, for camera and storage.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        if (!report.areAllPermissionsGranted()) {
                            Toast.makeText(this@BaseActivity, "All permissions need to be granted to take photo.", Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>, token: PermissionToken) {
                        AlertDialog.Builder(this@BaseActivity)
                                .setTitle("Permissions Error!")
                                .setMessage("Please allow permissions to take photo with camera.")
                                .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                                    dialog.dismiss()
                                    token.cancelPermissionRequest()
                                }
                                .setPositiveButton(android.R.string.ok) { dialog, _ ->
                                    dialog.dismiss()
                                    token.continuePermissionRequest()
                                }
                                .setOnDismissListener { token.cancelPermissionRequest() }
                                .show()
                    }
                }).check()
    }

    fun showProgressDialog(message: String) {
        // While a dialog is showing, the call does nothing and the new message is ignored. For
        // example, show("Loading") then show("Saving") still displays "Loading".
        if (null != progressDialog && true == progressDialog?.isShowing()) {
        } else {
            // Not cancelable, so only hideProgressDialog removes it. A fresh dialog is built each
            // time because a dismissed one is not reused.
            progressDialog = SpotsDialog.Builder()
                    .setMessage(message)
                    .setContext(this)
                    .setCancelable(false)
                    .setTheme(R.style.CustomProgressDialog).build()
            progressDialog?.show()
        }
    }

    fun hideProgressDialog() {
        // Safe to call when nothing was shown or the dialog is already gone. The field keeps the
        // dismissed dialog, and the next show builds a new one because isShowing is false.
        if (null != progressDialog && progressDialog!!.isShowing()) {
            progressDialog!!.dismiss()
        }
    }

    fun showHttpErrorAlert(errorCode: Int, message: String) {
        DP("..........." + message)
        showSimpleAlert(message)
    }

    fun showSimpleAlert(message: String) {
        // Back cannot close it. The OK button with a null listener just dismisses it.
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(getAlertTextView(message))
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }

    fun getLocale(): String {

        // From API 24 the first entry of the user's locale list wins. Older versions use the
        // default Locale.
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList.getDefault()[0].language
        } else {
            Locale.getDefault().language
        }
        // Only Japanese is remapped: "ja" becomes "jp", while a code such as "en" passes through
        // unchanged.
        return if (locale == "ja") {
            "jp"
        } else {
            locale
        }
    }

}
