/*
 * Exercises CloudActivity, the portal's WebView screen, together with the login buttons and the
 * scanner screen that lead to it. cloud() grants the requested permissions and stores the address,
 * session cookie and push token before the activity is built, so its setup sees them. bridge()
 * fetches the page's JavaScript interface, registered as "ACCloud", from the shadow WebView, and
 * the tests call it directly as the page would.
 */
package com.misanex.secureinc

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.hardware.Camera
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.provider.MediaStore
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.misanex.secureinc.activity.account.CloudActivity
import com.misanex.secureinc.activity.account.LoginActivity
import com.misanex.secureinc.activity.account.MyQRCodeActivity
import com.misanex.secureinc.activity.account.main.CustomScannerActivity
import com.misanex.secureinc.activity.account.main.GuestExpiredTimeActivity
import com.misanex.secureinc.activity.account.main.ServerAddressActivity
import kotlinx.android.synthetic.main.activity_cloud.*
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowCamera
import java.io.ByteArrayOutputStream

private const val PORTAL = "https://www.portal.example"

@RunWith(RobolectricTestRunner::class)
class PortalViewTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun cloud(vararg granted: String): CloudActivity {
        // Permissions are granted before the activity exists, so any check it makes while starting
        // already sees them.
        shadowOf(app).grantPermissions(*granted)
        prefs().WEB_URL = PORTAL
        prefs().cookie = "session=s1"
        prefs().pushToken = "t1"
        return buildActivity(CloudActivity::class.java, Intent().putExtra("uri", "/dashboard")).setup().get()
    }

    private fun bridge(cloud: CloudActivity) =
        shadowOf(cloud.webView).getJavascriptInterface("ACCloud") as CloudActivity.JavascriptInterface

    /**
     * nextStartedActivity also removes the intent, so each call reads the next one.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity.component!!.className

    @Test
    fun loginScreenButtonsOpenTheirScreens() {
        val login = buildActivity(LoginActivity::class.java).setup().get()
        tap(login.btnSignup)
        // Sign-up passes only its page path; the class it starts is not checked.
        assertEquals("/auth/create", shadowOf(login).nextStartedActivity.getStringExtra("uri"))
        tap(login.btnFindPassword)
        val password = shadowOf(login).nextStartedActivity
        assertEquals(CloudActivity::class.java.name, password.component!!.className)
        assertEquals("/password", password.getStringExtra("uri"))
        tap(login.btnServerSetting)
        assertEquals(ServerAddressActivity::class.java.name, started(login))
    }

    @Test
    fun portalLoadsWithTheSessionAndReloadsOnPull() {
        val cloud = cloud()
        // The uri extra is appended to the stored base address.
        assertEquals("$PORTAL/dashboard", shadowOf(cloud.webView).lastLoadedUrl)
        val cookies = CookieManager.getInstance().getCookie(PORTAL)
        // The session, the push token and the platform all reach the WebView's CookieManager for
        // the portal address.
        listOf("session=s1", "push_token=t1", "os=android").forEach { assertTrue(cookies, cookies.contains(it)) }
        // SwipeRefreshLayout keeps its listener in the private field mListener with no getter, so
        // the test reads it by reflection and invokes it the way a pull would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(cloud.swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertEquals(1, shadowOf(cloud.webView).reloadInvocations)
        // File access and universal access from file URLs must both stay off.
        assertFalse(cloud.webView.settings.allowFileAccess || cloud.webView.settings.allowUniversalAccessFromFileURLs)
        // A link outside the portal is taken over from the WebView and handed to an ACTION_VIEW
        // intent.
        assertTrue(shadowOf(cloud.webView).webViewClient.shouldOverrideUrlLoading(cloud.webView, "https://corp-site.example/privacy/"))
        assertEquals(Intent.ACTION_VIEW, shadowOf(cloud).nextStartedActivity.action)
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun backGoesBackInThePageAndAsksBeforeClosingAtHome() {
        val cloud = cloud()
        shadowOf(cloud.webView).pushEntryToHistory(PORTAL)
        shadowOf(cloud.webView).pushEntryToHistory("$PORTAL/dashboard")
        cloud.onBackPressed()
        // While there is history to go back to, back steps the page back instead of asking.
        assertEquals(1, shadowOf(cloud.webView).goBackInvocations)

        shadowOf(cloud.webView).pushEntryToHistory(PORTAL)
        cloud.onBackPressed()
        // Once the page cannot go back, back asks FinishConfirm, and the negative button keeps the
        // screen open.
        assertEquals(cloud.getString(R.string.FinishConfirm), alertText())
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        settle { !ShadowAlertDialog.getLatestAlertDialog().isShowing }
        assertFalse(cloud.isFinishing)
        // A pending redirect_uri must be cleared on close, together with the portal's WebView
        // cookies.
        prefs().redirect_uri = "/guest"
        cloud.onBackPressed()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle { cloud.isFinishing }
        assertNull(prefs().redirect_uri)
        assertNull(CookieManager.getInstance().getCookie(PORTAL))
    }

    @Test
    @Config(shadows = [MinatoGeocoder::class])
    fun bridgeScansGoesHomeOrToLoginAndRegistersGuests() {
        val cloud = cloud(CAMERA, WRITE_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
        bridge(cloud).scanQRCode()
        // peekNextStartedActivity leaves the intent queued, so receiveResult can answer it next.
        assertEquals(CustomScannerActivity::class.java.name, shadowOf(cloud).peekNextStartedActivity().component!!.className)
        shadowOf(cloud).receiveResult(shadowOf(cloud).nextStartedActivity, RESULT_OK,
            Intent().putExtra(Intents.Scan.RESULT, "$PORTAL/guest/7"))
        // A scanned address under the portal is loaded in the page.
        assertEquals("$PORTAL/guest/7", shadowOf(cloud.webView).lastLoadedUrl)
        // Each foreign address contains the portal address, once inside a query and once as the
        // start of a longer host. Only a check on the real origin rejects both with invalidQRCode.
        for (foreign in listOf("https://elsewhere.example/?$PORTAL", "$PORTAL.elsewhere.example/")) {
            bridge(cloud).scanQRCode()
            shadowOf(cloud).receiveResult(shadowOf(cloud).nextStartedActivity, RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, foreign))
            assertEquals(cloud.getString(R.string.invalidQRCode), alertText())
        }
        // Rejected scans leave the page where it was.
        assertEquals("$PORTAL/guest/7", shadowOf(cloud.webView).lastLoadedUrl)

        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 35.66; longitude = 139.73 })
        bridge(cloud).registerGuest("guest-7")
        val guest = shadowOf(cloud).nextStartedActivity
        assertEquals(GuestExpiredTimeActivity::class.java.name, guest.component!!.className)
        // City and country come from MinatoGeocoder, and the coordinates pass through unchanged.
        assertEquals(listOf("guest-7", "Minato", "Japan"), listOf("curQRCode", "curCity", "curCountry").map { guest.getStringExtra(it) })
        assertEquals(139.73, guest.getDoubleExtra("curLng", 0.0), 0.0)
        assertEquals(35.66, guest.getDoubleExtra("curLat", 0.0), 0.0)
        // With the geocoder throwing, registerGuest must still open the guest screen with the
        // code. offline is reset at once because it lives in the companion object and is shared by
        // every MinatoGeocoder.
        MinatoGeocoder.offline = true
        bridge(cloud).registerGuest("guest-8")
        MinatoGeocoder.offline = false
        assertEquals("guest-8", shadowOf(cloud).nextStartedActivity.getStringExtra("curQRCode"))

        bridge(cloud).moveToLogin()
        assertEquals(LoginActivity::class.java.name, started(cloud))
        // moveToLogin also clears the stored session cookie.
        assertTrue(prefs().cookie.isNullOrEmpty())
        bridge(cloud).goMain()
        assertTrue(cloud.isFinishing)
    }

    @Test
    fun pageFileChooserHandsBackTheGalleryOrCameraImageOrNothing() {
        val cloud = cloud(CAMERA, WRITE_EXTERNAL_STORAGE)
        // chosen starts as an empty array, so the null at the end proves that the cancel path
        // called back.
        var chosen: Array<Uri>? = arrayOf()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        }
        val chooser = shadowOf(cloud.webView).webChromeClient
        chooser.onShowFileChooser(cloud.webView, ValueCallback { chosen = it }, params)
        // Item 0 picks from the gallery, and the picked URI is handed back alone.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val image = Uri.parse("content://media/external/images/media/7")
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // A small PNG is registered behind the URI so that it can be opened.
        shadowOf(cloud.contentResolver).registerInputStream(image, png.toByteArray().inputStream())
        shadowOf(cloud).receiveResult(shadowOf(cloud).nextStartedActivity, RESULT_OK, Intent().setData(image))
        assertArrayEquals(arrayOf(image), chosen)

        val camera = ComponentName("camera.app", "camera.app.Capture")
        shadowOf(cloud.packageManager).addActivityIfNotPresent(camera)
        // A fake camera app that answers ACTION_IMAGE_CAPTURE is registered so that the capture
        // intent can resolve.
        shadowOf(cloud.packageManager).addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        chooser.onShowFileChooser(cloud.webView, ValueCallback { chosen = it }, params)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        val capture = shadowOf(cloud).nextStartedActivity
        val photo = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        shadowOf(cloud.contentResolver).registerInputStream(photo, png.toByteArray().inputStream())
        // The camera result carries no data, so the photo is read from the EXTRA_OUTPUT URI that
        // was given to the camera.
        shadowOf(cloud).receiveResult(capture, RESULT_OK, null)
        assertArrayEquals(arrayOf(photo), chosen)

        chooser.onShowFileChooser(cloud.webView, ValueCallback { chosen = it }, params)
        ShadowAlertDialog.getLatestAlertDialog().cancel()
        // Cancelling the chooser dialog must call back with null.
        settle { chosen == null }
    }

    @Test
    fun pageDownloadIsQueuedWithItsCookies() {
        val cloud = cloud(WRITE_EXTERNAL_STORAGE)
        // The download listener receives a portal file, and the queued DownloadManager request
        // must carry the session in a cookie header.
        shadowOf(cloud.webView).downloadListener.onDownloadStart("$PORTAL/files/report.pdf", "agent", null, "application/pdf", 10)
        val downloads = shadowOf(cloud.getSystemService(DownloadManager::class.java))
        val request = shadowOf(downloads.getRequest(0))
        assertEquals(Uri.parse("$PORTAL/files/report.pdf"), request.uri)
        assertTrue(request.requestHeaders.any { it.first == "cookie" && it.second.contains("session=s1") })
    }

    @Test
    fun scannerScreenOpensMyQRCode() {
        // A camera entry with id 0 is added so that the barcode view has a camera to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        val controller = buildActivity(CustomScannerActivity::class.java).setup()
        val scanner = controller.get()
        tap(scanner.findViewById(R.id.btnMyQrCode))
        assertEquals(MyQRCodeActivity::class.java.name, started(scanner))
        val camera = scanner.findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).barcodeView
        assertNotNull(camera.cameraInstance)
        // The camera is released on pause and opened again on resume.
        controller.pause()
        assertNull(camera.cameraInstance)
        controller.resume()
        assertNotNull(camera.cameraInstance)
    }
}
