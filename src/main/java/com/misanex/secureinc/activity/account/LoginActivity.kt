/*
 * Shows the login screen, restores saved credentials and logs in on a background AsyncTask through
 * serverHTTPHelper. onCreate first clears all cookies and the stored cookie, then fills the fields
 * when auto-login is on and calls checkMarketVersion, which starts a login at once if auto-login
 * is set. LoginAsyncTask reads the fields and saves them to prefs. On a parsed response it stores
 * the JWT and uid and opens the cloud activity at prefs.redirect_uri. The other buttons open the
 * cloud activity at fixed paths, or the server activity.
 */
package com.misanex.secureinc.activity.account

import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.widget.Toast
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.misanex.secureinc.R
import com.misanex.secureinc.common.BaseActivity
import com.misanex.secureinc.common.DP
import com.misanex.secureinc.common.negativeButton
import com.misanex.secureinc.common.parseJson
import com.misanex.secureinc.common.positiveButton
import com.misanex.secureinc.data.LoginResponse
import com.misanex.secureinc.ui.setSafeOnClickListener
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(){
    // Removes both persistent and session cookies from the WebView cookie store, flushes that
    // change to storage, and clears the cookie kept in prefs.
    fun removeAllSessionInfo(){
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies(null)
        cookieManager.removeSessionCookies(null)
        cookieManager.flush()
        prefs.cookie = null
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        create(R.layout.activity_login, View.INVISIBLE)

        // 固定這個URL。
        prefs.WEB_URL = "https://www.portal.example"

        // Runs on every creation, so the login screen starts with no cookies left from an earlier
        // session.
        removeAllSessionInfo()

        mainImage.setBackgroundResource(R.drawable.main_image)
        mainImage.clipToOutline = true
        btnAutoLogin.isChecked = prefs.autoLogin
        if (btnAutoLogin.isChecked){
            tfLoginEmail.setText(prefs.loginEmail)
            tfLoginPassword.setText(prefs.loginPassword)
        }

        checkMarketVersion()

        btnLogin.setSafeOnClickListener {
            // If the email or the password is empty, the tap sends no request and shows no
            // message.
            if (tfLoginEmail.text.length > 0 && tfLoginPassword.text.length > 0){
                LoginAsyncTask().execute()
            }
        }

        btnAutoLogin.setSafeOnClickListener {
            prefs.autoLogin = btnAutoLogin.isChecked
        }

        btnFindPassword.setSafeOnClickListener {
            moveToCloudActivity("/password", "password")
        }

        btnSignup.setSafeOnClickListener {
            moveToCloudActivity("/auth/create", "signup")
        }

        btnServerSetting.setSafeOnClickListener {
            moveToServerActivity()
        }

    }

    private fun checkMarketVersion() {
        val pInfo = packageManager.getPackageInfo(packageName, 0)
        val versionNumber: String = pInfo.versionName
        val latestVersion: String = FirebaseRemoteConfig.getInstance().getString("latest_version")
        if(versionNumber!=latestVersion){
            Toast.makeText(applicationContext, R.string.isUpdatable, Toast.LENGTH_LONG).show()
        }

        // Auto-login starts right after the version check, so a saved account logs in without a
        // tap.
        if(prefs.autoLogin)LoginAsyncTask().execute()

    }

    override fun onResume() {
        super.onResume()
        btnAutoLogin.isChecked = prefs.autoLogin
        // Only the password is restored here, and it comes from prefs, which doInBackground
        // overwrites on every attempt.
        tfLoginPassword.setText(prefs.loginPassword)
    }

    override fun onBackPressed() {
        showAlertDialog(getString(R.string.FinishConfirm)) {
            positiveButton {
                removeAllSessionInfo()
                finishAffinity()
            }
            negativeButton {  }
        }
    }

    /**
     * 登入用Thread。
     */
    inner class LoginAsyncTask : AsyncTask<List<String>, Void, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
            showProgressDialog(getString(R.string.loging))
        }

        override fun doInBackground(vararg params: List<String>?): String? {
            val userName:String = tfLoginEmail.text.toString()
            val password:String = tfLoginPassword.text.toString()
            val locale = getLocale()

            // The credentials are saved before the request is sent, so they stay stored even when
            // the login fails.
            prefs.loginEmail = userName
            prefs.loginPassword = password
            return serverHTTPHelper.login(userName, password, locale)
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            hideProgressDialog()

            prefs.autoLogin = btnAutoLogin.isChecked //自動登入選項
            DP("**********")
            DP(">>>>>>>" + prefs.redirect_uri)

            // A result that parses as LoginResponse counts as success; otherwise the raw text
            // chooses the message.
            val data = parseJson(result!!, LoginResponse()) as? LoginResponse
            if(data != null){
                prefs.jwtToken = data.data["jwt_token"]
                prefs.uid = data.data["uid"]
                moveToCloudActivity(prefs.redirect_uri, "dashboard")
            } else if (result == "invalid") {
                showSimpleAlert(getString(R.string.invalidAddress))
            } else {
                showSimpleAlert(result)
            }
        }
    }
}
