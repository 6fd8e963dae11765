/*
 * Hosts the account portal in a WebView and links it to native features, with the page calling the
 * ACCloud bridge to scan QR codes, log out, open login, register a guest with the device location,
 * or close the screen. A file input on the page goes through onShowFileChooser, which stores the
 * web callback in mFilePathCallback and shows a gallery or camera chooser. onActivityResult later
 * hands the chosen Uri or null back to that callback. Downloads started by the page are queued
 * with DownloadManager, carrying the page's cookies and user agent. Cookies from prefs are set
 * before the first load, and logout clears them after the server call returns.
 */
package com.misanex.secureinc.activity.account

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.google.zxing.integration.android.IntentIntegrator
import com.misanex.secureinc.R
import com.misanex.secureinc.activity.account.main.CustomScannerActivity
import com.misanex.secureinc.common.BaseActivity
import com.misanex.secureinc.common.DP

import kotlinx.android.synthetic.main.activity_cloud.*

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.Locale

class CloudActivity : BaseActivity() {
    /**
     * Request codes let onActivityResult tell gallery and camera picks apart from QR scan results.
     */
    private val GALLERY = 100
    private val CAMERA = 101
    private val PERMISSIONS_REQUEST_CODE = 2
    /**
     * Optional path from the launching intent, appended to prefs.WEB_URL for the first load.
     */
    private var uri: String? = null
    private var viewType: String? = null
    /**
     * Pending file-chooser callback from the page; it is set in onShowFileChooser and answered
     * with Uris or null in onActivityResult or on dialog cancel.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * MediaStore entry created before the camera starts; onActivityResult returns it to the page
     * because the capture writes into it.
     */
    private var fileUri: Uri? = null
    /**
     * Filled by getMyLocation; they keep 0.0 and empty strings until a last known fix and geocoder
     * result arrive.
     */
    private var curLat = 0.0
    private var curLng = 0.0
    private var curCountry = ""
    private var curCity = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        create(R.layout.activity_cloud, View.INVISIBLE)
        // Both extras may be absent, and getStringExtra then yields null.
        uri = intent.getStringExtra("uri")
        viewType = intent.getStringExtra("viewType")

        // initWebView starts the first page load, so the web view is already loading while the
        // permission checks run.
        initWebView()
        checkLocationPermissions()
        checkNotificationPermissions()
    }

    override fun onResume() {
        super.onResume()
        // resumeTimers and pauseTimers act on every WebView in the process, not only this one.
        webView.resumeTimers()
    }

    override fun onPause() {
        super.onPause()
        webView.pauseTimers()
    }

    override fun onBackPressed() {
        DP("called onBackPressed")
        if (webView.canGoBack()) {
            // At the portal root with history behind it, the user is asked to confirm leaving
            // instead of stepping back.
            if (webView.url == prefs.WEB_URL) {
                showAlertDialog(getString(R.string.FinishConfirm), CloudBackDialogBuilder(this))
            } else
                webView.goBack()
        } else {
            // With no history left, the other prompt builder is used for the same confirmation
            // text.
            showAlertDialog(getString(R.string.FinishConfirm), CloudBackPromptBuilder(this))
        }
    }

    private fun initWebView() {
        val cookieManager = CookieManager.getInstance()
        val webSettings: WebSettings = webView.settings
        webSettings.javaScriptEnabled = true
        // Exposes the @JavascriptInterface methods of JavascriptInterface to page scripts under
        // the name ACCloud.
        webView.addJavascriptInterface(JavascriptInterface(), "ACCloud")

        webSettings.setAppCacheEnabled(false)
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.setAppCachePath(cacheDir.path)
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = true
        webSettings.blockNetworkImage = false
        webSettings.loadsImagesAutomatically = true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Safe Browsing setting exists only from API 26, hence the version guard.
            webSettings.safeBrowsingEnabled = true // api 26
        }
        webSettings.useWideViewPort = true
        webSettings.setLoadWithOverviewMode(true)
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.mediaPlaybackRequiresUserGesture = false
        webSettings.domStorageEnabled = true
        webSettings.setSupportMultipleWindows(true)
        webSettings.loadWithOverviewMode = true
        webSettings.allowContentAccess = true
        webSettings.setGeolocationEnabled(true)
        // File access and universal file-URL access stay off, while content access stays on.
        webSettings.allowFileAccess = false
        webSettings.allowUniversalAccessFromFileURLs = false

        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
                // A newer chooser request replaces an unanswered one, so the old callback first
                // receives null and its request is closed.
                if (mFilePathCallback != null) {
                    DP("######## mFilePathCallback != null")
                    mFilePathCallback!!.onReceiveValue(null)
                }
                mFilePathCallback = filePathCallback
                showChooserDialog()

                // Returning true tells the WebView that the app will answer filePathCallback
                // itself.
                return true
            }
        }

        webView.setDownloadListener(object : DownloadListener {
            override fun onDownloadStart(url: String?, userAgent: String?,
                                         contentDisposition: String?, mimetype: String?,
                                         contentLength: Long) {
                // Without storage permission the permission dialog is shown and this download is
                // not queued; the page has to start it again after permission is granted.
                if (ActivityCompat.checkSelfPermission(this@CloudActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this@CloudActivity,
                            arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            PERMISSIONS_REQUEST_CODE)
                } else {
                    val request = DownloadManager.Request(Uri.parse(url))
                    request.setMimeType(mimetype)
                    // Copies the WebView's cookies for this URL so the download request carries
                    // the same session as the page.
                    val cookies: String? = CookieManager.getInstance().getCookie(url)
                    request.addRequestHeader("cookie", cookies)
                    request.addRequestHeader("User-Agent", userAgent)
                    request.setDescription(getString(R.string.downloading))
                    request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype))
                    request.allowScanningByMediaScanner()
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

                    // Uses the same guessed name as the title, so the notification and the saved
                    // file in Downloads match.
                    val fileName = URLUtil.guessFileName(url, contentDisposition, mimetype)
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                    val dm = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
                    dm.enqueue(request)
                    Toast.makeText(applicationContext, getString(R.string.downloading), Toast.LENGTH_LONG).show()
                }
            }
        })

        webView.fitsSystemWindows = true
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null)
        webSettings.userAgentString = "Mozilla/5.0 (Linux; Android App 4.1.1 ; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19"
        // init cookie
        cookieManager.setCookie(prefs.WEB_URL, prefs.cookie)
        // Set before loadUrl so the first request already carries the push token and OS cookies.
        cookieManager.setCookie(prefs.WEB_URL, "push_token=" + prefs.pushToken + "; domain=www.portal-host.example")
        cookieManager.setCookie(prefs.WEB_URL, "os=android; domain=www.portal-host.example")

        if (uri != null) {
            webView.loadUrl(prefs.WEB_URL.toString() + uri)
        } else {
            webView.loadUrl(prefs.WEB_URL)
        }

        // Assigned after loadUrl was called; the progress dialog and refresh spinner are both
        // cleared in onPageFinished.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                DP("-----------:: $url")

            }

            override fun onPageFinished(view: WebView, url: String) {
                hideProgressDialog()
                swipe.isRefreshing = false
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // A progress dialog is shown for every overridden navigation and hidden when the
                // page finishes.
                showProgressDialog(this@CloudActivity.getString(R.string.loading))
                // Only this exact URL string is matched, so a variant with a query or without the
                // trailing slash loads inside the web view.
                if (url == "https://corp-site.example/privacy/") {
                    // Open this page in an external viewer instead of the web view.
                    val intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                    hideProgressDialog()
                    return true
                }
                // False lets the WebView load the URL itself.
                return false
            }
        }

        // Pull-to-refresh reloads the page; onPageFinished then stops the spinner.
        swipe.setOnRefreshListener { webView.reload() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        DP("######### requestCode: $requestCode")
        // Successful gallery or camera picks are handled here, and every other result falls
        // through to the QR-scan branch below.
        if (resultCode == Activity.RESULT_OK && (requestCode == CAMERA || requestCode == GALLERY)) {
            // Without a pending page callback there is no one to return the pick to, so the result
            // goes to the base class.
            if (mFilePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, data)
                return
            }
            var results: Array<Uri>? = null
            if (requestCode == CAMERA) {
                // The camera returns no data when EXTRA_OUTPUT is used, so the Uri inserted in
                // pickPhotoFromCamera is the result.
                if (fileUri != null) {
                    MediaStore.Images.Media.getBitmap(this.contentResolver, fileUri)
                    results = arrayOf(fileUri!!)
                }
            } else if (data != null) {
                val dataString: String? = data.dataString
                val uri: Uri? = data.data
                // The gallery image is decoded and saveImage writes a scaled copy, but the page
                // receives the original picked Uri.
                val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, uri)
                saveImage(bitmap)

                if (dataString != null) {
                    results = arrayOf(Uri.parse(dataString))
                }
            }
            // The callback is answered and cleared only when a Uri was found.
            if (results != null) {
                mFilePathCallback?.onReceiveValue(results)
                mFilePathCallback = null
            }
        } else {
            // parseActivityResult returns null for request codes other than the scanner's, so
            // cancelled picks reach the else branch.
            val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
            if (result != null && result.contents != null) {
                val contents = result.contents.toString()
                DP("::::::::::::$contents")
                val url = parsingUrlFromQRCode(contents)
                if (url != null) {
                    webView.loadUrl(url)
                } else {
                    showSimpleAlert(getString(R.string.invalidQRCode))
                }
            } else {
                // Covers cancelled gallery or camera picks, passing null so the page can open the
                // chooser again.
                if (mFilePathCallback != null) {
                    mFilePathCallback!!.onReceiveValue(null)
                }
                mFilePathCallback = null
            }
        }

    }


    private fun parsingUrlFromQRCode(contents: String?): String? {
        if (contents != null && contents.startsWith(prefs.WEB_URL!!) && Uri.parse(contents).authority == Uri.parse(prefs.WEB_URL).authority)
            return contents
        return null
    }

    /**
     * WebView calls these methods from its own background thread, not from the UI thread.
     */
    inner class JavascriptInterface {
        @android.webkit.JavascriptInterface
        fun scanQRCode() {
            // Scanning starts only when both the location and camera checks return true.
            if (checkLocationPermissions() && checkCameraPermissions()) {
                val scanIntegrator: IntentIntegrator = IntentIntegrator(this@CloudActivity)
                scanIntegrator.setBeepEnabled(false)
                // The scan result comes back through onActivityResult and is loaded only after
                // parsingUrlFromQRCode accepts it.
                scanIntegrator.setCaptureActivity(CustomScannerActivity::class.java)
                scanIntegrator.initiateScan()
            }
        }

        @android.webkit.JavascriptInterface
        fun goMain() {
            this@CloudActivity.finish()
        }

        @android.webkit.JavascriptInterface
        fun logout() {
            // Logout runs off the main thread and finishes the activity once the server call
            // returns.
            LogoutTask().execute()
        }

        @android.webkit.JavascriptInterface
        fun moveToLogin() {
            goToLoginView()
        }

        @android.webkit.JavascriptInterface
        fun registerGuest(qrCode: String) {
            if (checkLocationPermissions()) {
                // getMyLocation fills the cur* fields synchronously, so a missing fix sends the
                // previous values or the defaults.
                getMyLocation()
                moveToGuestActivity(qrCode, curCity, curCountry, curLng, curLat)
            }
        }
    }

    private fun goToLoginView() {
        // Clears the stored cookie before the login screen opens; this activity is not finished
        // here.
        prefs.cookie = null
        val intent: Intent = Intent(this@CloudActivity, LoginActivity::class.java)
        startActivity(intent)
    }


    private fun getMyLocation() {
        // Permission is requested only when neither fine nor coarse location has been granted.
        if (ActivityCompat.checkSelfPermission(this@CloudActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this@CloudActivity,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION), PERMISSIONS_REQUEST_CODE)
            getMyLocation()
            return
        } else {
            val lm: LocationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Reads only the cached GPS fix without asking for a new one; null leaves all four
            // fields unchanged.
            val location: Location? = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            if (location != null) {
                curLat = location.latitude
                curLng = location.longitude
                // The Japanese locale makes the geocoder return place names in Japanese where it
                // has them.
                val gcd: Geocoder = Geocoder(this@CloudActivity, Locale.JAPANESE)
                // A geocoder IOException is treated like an empty result, so the coordinates are
                // kept but the names are not updated.
                val addressList: List<Address>? = try { gcd.getFromLocation(curLat, curLng, 1) } catch (e: IOException) { null }
                if ((addressList != null) && (addressList.size > 0)) {
                    DP(addressList.get(0).toString())
                    if (addressList.get(0).countryName != null) {
                        curCountry = addressList.get(0).countryName
                    }
                    // Falls back to featureName when the address has no locality.
                    if (addressList.get(0).locality != null) {
                        curCity = addressList.get(0).locality
                    } else if (addressList.get(0).featureName != null) {
                        curCity = addressList.get(0).featureName
                    }
                }
            }
        }
    }

    private fun showChooserDialog() {
        DP("-----------------")
        // The permission request happens only when both camera and storage are missing; no chooser
        // is shown then, and the callback stays pending until the next chooser call answers it
        // with null.
        if (ActivityCompat.checkSelfPermission(this@CloudActivity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this@CloudActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    PERMISSIONS_REQUEST_CODE)
        } else {
            val items = arrayOf<CharSequence>(getString(R.string.SelectGallery), getString(R.string.SelectCamera))

            AlertDialog.Builder(this@CloudActivity)
                    .setTitle(getString(R.string.SelectPhoto))
                    .setItems(items, DialogInterface.OnClickListener { dialog, position ->
                        when (position) {
                            // Item 0 is the gallery entry; any other position opens the camera.
                            0 -> pickPhotoFromGallery()
                            else -> pickPhotoFromCamera()
                        }
                    }).show().setOnCancelListener(object : DialogInterface.OnCancelListener {
                        // Dismissing the dialog without a choice answers the page with null so its
                        // file input is released.
                        override fun onCancel(dialogInterface: DialogInterface) {
                            DP("------------")
                            if (mFilePathCallback != null) {
                                mFilePathCallback!!.onReceiveValue(null)
                            }
                            mFilePathCallback = null
                        }
                    })
        }
    }

    private fun pickPhotoFromGallery() {
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, GALLERY)
    }

    private fun pickPhotoFromCamera() {
        val values = ContentValues(1)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        DP("====pick photo from cameara")

        // An empty JPEG entry is inserted first so the camera app writes into a known Uri, which
        // is kept in fileUri.
        fileUri = contentResolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture starts only if some app handles ACTION_IMAGE_CAPTURE.
        if (intent.resolveActivity(packageManager) != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            // Grants the camera app read and write access to the MediaStore Uri passed as
            // EXTRA_OUTPUT.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivityForResult(intent, CAMERA);
        }
    }



    internal fun removeAllSessionInfo() {
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies(null)
        cookieManager.removeSessionCookies(null)
        // flush writes the cleared cookie store to disk right away.
        cookieManager.flush()
        prefs.cookie = null
        prefs.redirect_uri = null
    }

    fun saveImage(myBitmap: Bitmap): String {
        val bytes = ByteArrayOutputStream()
        // Scales to a fixed 300x300 without keeping the aspect ratio and without filtering.
        val bitmap = Bitmap.createScaledBitmap(myBitmap, 300, 300, false)
        // Quality 100 is the highest JPEG quality; the bytes stay in memory until the file is
        // written.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val uploadDirectory = File(Environment.getExternalStorageDirectory().toString() + "/demonuts_upload")
        // have the object build the directory structure, if needed.
        Log.d("fee", uploadDirectory.toString())
        if (!uploadDirectory.exists()) {
            uploadDirectory.mkdirs()
        }
        try {
            Log.d("heel", uploadDirectory.toString())
            // Named after the current time in milliseconds, so two saves within the same
            // millisecond would use the same name.
            val f = File(uploadDirectory, (Calendar.getInstance().timeInMillis).toString() + ".jpg")
            f.createNewFile()
            val fo = FileOutputStream(f)
            fo.write(bytes.toByteArray())
            // Asks the media scanner to index the new file so gallery apps can list it.
            MediaScannerConnection.scanFile(this, arrayOf(f.path), arrayOf("image/jpeg"), null)
            fo.close()
            Log.d("TAG", "File Saved::--->" + f.absolutePath)
            return f.absolutePath
        } catch (e1: IOException) {
            e1.printStackTrace()
        }

        // An empty string marks a failed write; onActivityResult ignores the returned path.
        return ""
    }

    inner class LogoutTask : AsyncTask<List<String?>?, Void?, String?>() {
        override fun doInBackground(vararg pListParam: List<String?>?): String? {
            // Auto-login and the saved password are cleared before the server logout call.
            prefs.autoLogin = false
            prefs.loginPassword = null
            return serverHTTPHelper.logout()
        }

        /**
         * Runs on the main thread after the request, clearing cookies and prefs session data and
         * closing the screen whatever the server returned.
         */
        override fun onPostExecute(serverResult: String?) {
            super.onPostExecute(serverResult)
            removeAllSessionInfo()
            this@CloudActivity.finish()
        }
    }
}
