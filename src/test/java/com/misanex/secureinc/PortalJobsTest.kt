/*
 * Drives the login, logout, server address, guest pass and QR code screens against the portal
 * server the build provides, using the shared helpers tap, settle, logIn and prefs. Work that runs
 * off the main thread is awaited with settle, which polls for up to 15 seconds. Each tap idles a
 * second first, which is past the half-second guard between taps.
 */
package com.misanex.secureinc

import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.misanex.secureinc.activity.account.CloudActivity
import com.misanex.secureinc.activity.account.LoginActivity
import com.misanex.secureinc.activity.account.MyQRCodeActivity
import com.misanex.secureinc.activity.account.main.GuestExpiredTimeActivity
import com.misanex.secureinc.activity.account.main.ServerAddressActivity
import com.misanex.secureinc.common.BaseActivity
import com.misanex.secureinc.helper.ServerHTTPHelper
import kotlinx.android.synthetic.main.activity_cloud.*
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PortalJobsTest {
    @Test
    fun logInKeepsTheSessionAndOpensThePortal() {
        val started = logIn()
        assertEquals(CloudActivity::class.java.name, started.component!!.className)
        // Only the name=value part of the session cookie is stored, so it begins with "session=";
        // a JWT and the uid "0" are expected to be saved as well.
        assertTrue(prefs().cookie!!.startsWith("session="))
        assertFalse(prefs().jwtToken.isNullOrEmpty())
        assertEquals("0", prefs().uid)
    }

    @Test
    fun logInRefusals() {
        val activity = buildActivity(LoginActivity::class.java).setup().get()
        activity.tfLoginEmail.setText(EMAIL)
        // With the password left empty, the tap is expected to show no alert and to save no email.
        tap(activity.btnLogin)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("", prefs().loginEmail)

        activity.tfLoginPassword.setText("wrong")
        tap(activity.btnLogin)
        settle { alertText() == "The email or the password is not correct." }

        // With an unreachable address, login is expected to fail with the invalidAddress alert and
        // to start no activity.
        BaseActivity.prefs.WEB_URL = "https://unreachable.example"
        tap(activity.btnLogin)
        settle { alertText() == activity.getString(R.string.invalidAddress) }
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun autoLoginLogsInAtTheNextStart() {
        val first = buildActivity(LoginActivity::class.java).setup().get()
        // Auto login is switched on before logging in, so the next LoginActivity fills in the
        // saved email and opens CloudActivity by itself.
        tap(first.btnAutoLogin)
        logIn(first)
        val next = buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(EMAIL, next.tfLoginEmail.text.toString())
        // The automatic login completes only after the main looper has been run, so the test waits
        // for the started activity instead of reading it at once.
        settle { shadowOf(next).peekNextStartedActivity() != null }
        assertEquals(CloudActivity::class.java.name, shadowOf(next).nextStartedActivity.component!!.className)
    }

    @Test
    fun logoutThroughThePageEndsTheSession() {
        val cloud = buildActivity(CloudActivity::class.java, logIn()).setup().get()
        val session = prefs().cookie
        (shadowOf(cloud.webView).getJavascriptInterface("ACCloud") as CloudActivity.JavascriptInterface).logout()
        // The page's logout call is expected to finish the screen and to clear auto login, the
        // saved password, the stored cookie and the WebView cookies.
        settle { cloud.isFinishing }
        assertFalse(prefs().autoLogin)
        assertEquals("", prefs().loginPassword)
        assertTrue(prefs().cookie.isNullOrEmpty())
        assertNull(CookieManager.getInstance().getCookie(prefs().WEB_URL))
        // Restoring the old cookie and logging out again shows that the server itself ended the
        // session, because it answers with its not-logged-in alert.
        prefs().cookie = session
        assertEquals("Please log in first.", ServerHTTPHelper(cloud).logout())
    }

    @Test
    fun serverAddressIsSavedAndChecked() {
        val activity = buildActivity(ServerAddressActivity::class.java).setup().get()
        val address = activity.findViewById<EditText>(R.id.tfAddress)
        assertEquals("www.office-portal.example", address.text.toString())
        address.setText("www.portal.example")
        tap(activity.findViewById(R.id.btnSave))
        settle { alertText() == activity.getString(R.string.successChagneAddress) }
        assertEquals("https://www.portal.example", prefs().WEB_URL)
        address.setText("https://www.portal.example")
        tap(activity.findViewById(R.id.btnSave))
        // An address that already has the scheme is saved unchanged rather than prefixed twice.
        assertEquals("https://www.portal.example", prefs().WEB_URL)
        address.setText("nowhere.example")
        tap(activity.findViewById(R.id.btnSave))
        // A host that cannot be reached is refused with invalidAddress.
        settle { alertText() == activity.getString(R.string.invalidAddress) }
    }

    @Test
    fun guestPassIsRegisteredOnlyWhenItEndsAfterItStarts() {
        logIn()
        val extras = Intent().putExtra("curQRCode", "guest-7").putExtra("curCity", "Minato")
            .putExtra("curCountry", "Japan").putExtra("curLng", 139.7).putExtra("curLat", 35.6)
        val activity = buildActivity(GuestExpiredTimeActivity::class.java, extras).setup().get()
        // With the default start and end the guest pass is accepted, and confirming the success
        // dialog finishes the screen.
        tap(activity.findViewById(R.id.btnRegisterGuest))
        settle { alertText() == activity.getString(R.string.successRegisterGuest) }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle { activity.isFinishing }

        val again = buildActivity(GuestExpiredTimeActivity::class.java, extras).setup().get()
        tap(again.findViewById(R.id.btnEndDate))
        val date = ShadowDialog.getLatestDialog() as android.app.DatePickerDialog
        // 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH, so the end date becomes the start
        // day itself.
        date.updateDate(again.startCalendar.get(1), again.startCalendar.get(2), again.startCalendar.get(5))
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        tap(again.findViewById(R.id.btnStartTime))
        val time = ShadowDialog.getLatestDialog() as android.app.TimePickerDialog
        time.updateTime(10, 0)
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(again.findViewById<TextView>(R.id.btnStartTime).text.startsWith("10:00"))
        tap(again.findViewById(R.id.btnEndTime))
        (ShadowDialog.getLatestDialog() as android.app.TimePickerDialog).apply { updateTime(9, 0) }
            .getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // On the same day, a start of 10:00 and an end of 9:00 puts the end before the start, so
        // registration is refused and the screen stays open.
        tap(again.findViewById(R.id.btnRegisterGuest))
        settle { alertText() == "The end of the guest pass must come after its start." }
        assertFalse(again.isFinishing)
    }

    @Test
    fun myQRCodeShowsSharesAndSavesThePortalImage() {
        logIn()
        buildActivity(MyQRCodeActivity::class.java).setup().destroy()
        val activity = buildActivity(MyQRCodeActivity::class.java).setup().get()
        // performClick skips tap's one-second idle, so share and download are pressed while the
        // image may still be loading.
        listOf(R.id.btnShare, R.id.btnDownload).forEach { activity.findViewById<View>(it).performClick() }
        assertEquals(EMAIL, qrCodeText(activity))

        tap(activity.findViewById(R.id.btnShare))
        val chooser = shadowOf(activity).nextStartedActivity
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", share.type)
        val image = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", image.scheme)
        // The shared image must be a content URI that the app can open and read back as non-empty
        // bytes.
        assertTrue(activity.contentResolver.openInputStream(image)!!.use { it.readBytes() }.isNotEmpty())

        tap(activity.findViewById(R.id.btnDownload))
        assertEquals(activity.getString(R.string.savedImage), alertText())

        // After logging in as the second account, a new screen must encode that account's email,
        // so the image is not reused across users.
        logIn(email = EMAIL_2, password = "host-pass")
        assertEquals(EMAIL_2, qrCodeText(buildActivity(MyQRCodeActivity::class.java).setup().get()))
    }

    private fun qrCodeText(activity: MyQRCodeActivity): String {
        val image = activity.findViewById<ImageView>(R.id.qrCodeImage)
        // The image loads off the main thread, and until then the drawable is not a
        // BitmapDrawable.
        settle { image.drawable is BitmapDrawable }
        val bitmap = (image.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // ZXing decodes the ARGB pixels; a bitmap with no readable QR code throws, which fails the
        // test.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }
}
