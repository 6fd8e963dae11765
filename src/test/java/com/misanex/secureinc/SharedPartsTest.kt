/*
 * Covers shared pieces that belong to no single screen: the push service and its notifications,
 * the update toast, and the user log rows. It also covers BaseActivity's alert, locale and
 * permission helpers, and the location and JSON helpers. Two small extensions read a TextView's
 * text and a notification's image bitmap from an inflated view.
 */
package com.misanex.secureinc

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Notification
import android.app.NotificationManager
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.os.LocaleList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.karumi.dexter.DexterActivity
import com.misanex.secureinc.activity.account.CloudActivity
import com.misanex.secureinc.activity.account.LoginActivity
import com.misanex.secureinc.activity.account.main.ServerAddressActivity
import com.misanex.secureinc.common.BaseActivity
import com.misanex.secureinc.common.getMyLocation
import com.misanex.secureinc.common.parseJson
import com.misanex.secureinc.common.parseSimpleResponseJSON
import com.misanex.secureinc.common.convertDeviceType
import com.misanex.secureinc.common.showToast
import com.misanex.secureinc.data.AgentQRCode
import com.misanex.secureinc.data.LoginResponse
import com.misanex.secureinc.data.UserLogJSON
import com.misanex.secureinc.service.MyFirebaseMessagingService
import com.misanex.secureinc.ui.RecyclerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SharedPartsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Fails with ClassCastException when the notification image is not a bitmap.
     */
    private fun View.image() = (findViewById<ImageView>(R.id.notification_image).drawable as BitmapDrawable).bitmap

    @Test
    fun pushTokenIsKeptAndMessagesBecomeNotifications() {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onNewToken("token-1")
        // A new FCM token is stored as pushToken right away.
        assertEquals("token-1", prefs().pushToken)
        prefs().WEB_URL = "https://www.portal.example"
        fun push(data: String): Notification {
            // All notifications are cancelled before each message, so single() sees only the one
            // that message produced.
            val notifications = app.getSystemService(NotificationManager::class.java).apply { cancelAll() }
            // The message's JSON travels as a string under the data key.
            service.onMessageReceived(RemoteMessage(mapOf("data" to data)))
            return shadowOf(notifications).allNotifications.single()
        }
        val guest = push("""{"title":"Guest","date":"12-10 09:00","manager_name":"Kim","content":"arrived",
            "img_path":"/image/qrcode/guest-7","redirect_url":"/guest/7"}""")
        val view = guest.contentView.apply(app, null)
        assertEquals("Guest", view.text(R.id.notification_title))
        // The content is the date, then the manager name and a colon, then the text.
        assertEquals("12-10 09:00 Kim: arrived", view.text(R.id.notification_content))
        // img_path is only a path, so WEB_URL is set first; the loaded image is expected to be 256
        // pixels wide.
        assertEquals(256, view.image().width)
        val tap = shadowOf(guest.contentIntent).savedIntent
        assertEquals(CloudActivity::class.java.name, tap.component!!.className)
        // Tapping the notification opens CloudActivity at redirect_url.
        assertEquals("/guest/7", tap.getStringExtra("uri"))

        val door = push("""{"title":"Door","date":"12-10 09:05","content":"opened"}""").contentView.apply(app, null)
        // Without manager_name, the name and colon part is left out.
        assertEquals("12-10 09:05 opened", door.text(R.id.notification_content))
    }

    @Test
    fun updateNoticeOnlyWhenTheInstalledVersionIsNotTheLatest() {
        buildActivity(LoginActivity::class.java).setup()
        assertFalse(ShadowToast.showedToast(app.getString(R.string.isUpdatable)))
        // Changing the installed versionName to 1.0.9 makes a fresh LoginActivity show the update
        // toast, which the unchanged version did not show.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0.9"
        buildActivity(LoginActivity::class.java).setup()
        assertTrue(ShadowToast.showedToast(app.getString(R.string.isUpdatable)))
    }

    @Test
    fun userLogRowsShowTheirFields() {
        val rows = RecyclerView(app).apply {
            layoutManager = LinearLayoutManager(app)
            // Judging by the expected texts, each UserLogJSON is read as device type, time in
            // seconds, device id, alias and enter/exit kind.
            adapter = RecyclerAdapter(arrayListOf(UserLogJSON(8, 1765357200, 12, "Front door", 1), UserLogJSON(25, 1765360800, 3, "Gate", 2)))
            // measure and layout with a fixed size make the RecyclerView bind its rows without
            // being attached to a window.
            measure(0, 0)
            layout(0, 0, 480, 800)
        }
        val row = rows.getChildAt(0)
        assertEquals(listOf("Front door", "BioStation2", "12"), listOf(R.id.txtAlias, R.id.txtDeviceType, R.id.txtDeviceId).map { row.text(it) })
        // The time in seconds is multiplied by 1000 and formatted in the default locale and time
        // zone, the same way the row is expected to format it.
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(1765357200000)), row.text(R.id.txtDate))
        assertEquals(SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(1765357200000)), row.text(R.id.txtDateHour))
        val icons = (0..1).map { shadowOf(rows.getChildAt(it).findViewById<ImageView>(R.id.imgTnA).drawable).createdFromResId }
        // Kind 1 shows icon_enter and kind 2 shows icon_exit.
        assertEquals(listOf(R.drawable.icon_enter, R.drawable.icon_exit), icons)
    }

    @Test
    fun baseHelpersShowAlertsAndAskForPermissions() {
        val activity = buildActivity(ServerAddressActivity::class.java).setup().get()
        showToast(activity, "Door Lock Success")
        assertEquals("Door Lock Success", toastText())
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        activity.checkNotificationPermissions()
        // With notifications turned off, checkNotificationPermissions shows an alert with
        // notPermissionPushDescription.
        assertEquals(app.getString(R.string.notPermissionPushDescription), alertText())
        LocaleList.setDefault(LocaleList(Locale.JAPAN))
        // A Japanese locale is reported as "jp", not as the ISO code "ja".
        assertEquals("jp", activity.getLocale())

        val asks = mapOf(BaseActivity::requestCameraPermission to listOf(CAMERA, WRITE_EXTERNAL_STORAGE),
            BaseActivity::requestLocationPermissions to listOf(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION))
        for ((ask, permissions) in asks) {
            ask(activity)
            // Dexter asks from its own activity, so the test builds that activity from the intent
            // the helper started and answers it.
            val dexter = buildActivity(DexterActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            val request = shadowOf(dexter).lastRequestedPermission
            assertEquals(permissions, request.requestedPermissions.toList())
            // IntArray(2) matches the two permissions that each helper asks for, and grants both.
            dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2) { PERMISSION_GRANTED })
        }
    }

    @Test
    @Config(shadows = [MinatoGeocoder::class])
    fun utilLocationAndJsonParsing() {
        val activity = buildActivity(ServerAddressActivity::class.java).setup().get()
        // Without location permission, getMyLocation returns null and asks for
        // ACCESS_FINE_LOCATION.
        assertNull(getMyLocation(activity, activity))
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 35.66; longitude = 139.73 })
        // With permission and a GPS fix, the result carries an empty code, the coordinates, and
        // the country and city from MinatoGeocoder.
        assertEquals(AgentQRCode("", 35.66, 139.73, "Japan", "Minato"), getMyLocation(activity, activity))

        // Malformed JSON makes parseJson return null rather than throw.
        assertNull(parseJson("{bad", LoginResponse()))
        assertEquals(-1, parseSimpleResponseJSON(""))
        assertEquals(11, parseSimpleResponseJSON("{bad"))
        // parseSimpleResponseJSON gives -1 for empty input, 11 for malformed JSON, and otherwise
        // the errcode field.
        assertEquals(20, parseSimpleResponseJSON("""{"alert":"No such email","errcode":20}"""))
        // An unknown device type number is shown as its digits.
        assertEquals("99", convertDeviceType(99))
    }
}
