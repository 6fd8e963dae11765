package com.misanex.secureinc

import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.misanex.secureinc.activity.account.LoginActivity
import com.misanex.secureinc.common.MySharedPreferences
import kotlinx.android.synthetic.main.activity_login.*
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.time.Duration
import java.util.Locale

/** The accounts the build starts the portal stand-in with (pom.xml, portal.accounts). */
const val EMAIL = "guest@portal.example"
const val PASSWORD = "guest-pass"
const val EMAIL_2 = "host@portal.example"

/**
 * Builds a new MySharedPreferences on the test application on each call.
 */
fun prefs() = MySharedPreferences(RuntimeEnvironment.getApplication())

/** Runs the main looper until [done], while AsyncTasks, HTTP, MQTT and Glide work on their own threads. */
fun settle(done: () -> Boolean) {
    // Waits 15 s in all. Each round runs 50 ms of looper time, then sleeps 20 ms of real time so
    // that background threads can finish.
    val end = System.currentTimeMillis() + 15000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return
        // Fails the test instead of waiting forever when done never becomes true.
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** A tap, after the half second setSafeOnClickListener waits between taps. */
fun tap(view: View) {
    // One second of looper time passes first, more than the half-second gap, so taps in a row are
    // not dropped.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    view.performClick()
}

/**
 * Null when no alert has been shown or it has no txtMessage view.
 */
fun alertText() = ShadowAlertDialog.getLatestAlertDialog()?.findViewById<TextView>(R.id.txtMessage)?.text?.toString()

fun toastText() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.txtToastMessage)?.text?.toString()

/** Logs in on the login screen and gives the intent of the screen that it opens. */
fun logIn(activity: LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get(), email: String = EMAIL, password: String = PASSWORD): Intent {
    activity.tfLoginEmail.setText(email)
    activity.tfLoginPassword.setText(password)
    tap(activity.btnLogin)
    // Login answers off the main thread, so this waits for the screen it starts.
    settle { shadowOf(activity).peekNextStartedActivity() != null }
    return shadowOf(activity).nextStartedActivity
}

/** A geocoder that places every location in Minato, Japan (Robolectric's own answers no address), or has no backend while [offline]. */
@Implements(Geocoder::class)
class MinatoGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int) =
        if (offline) throw IOException("offline") else listOf(Address(Locale.JAPAN).apply { countryName = "Japan"; locality = "Minato" })

    companion object {
        // This is shared across tests, so it is set back to false right after use.
        var offline = false
    }
}
