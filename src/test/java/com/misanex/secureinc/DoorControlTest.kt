/*
 * Opens FcmLinkActivity for a device id and checks its door menu and the toast that each tapped
 * action ends in. open first resolves the "FcmLinkActivity" action to prove the manifest routes it
 * to that class. It then waits until MQTTHelper's shared client reports that it is connected.
 */
package com.misanex.secureinc

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.misanex.secureinc.helper.MQTTHelper
import com.misanex.secureinc.menu.FcmLinkActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DoorControlTest {
    private fun open(deviceId: String): RecyclerView {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent("FcmLinkActivity").setPackage(app.packageName).putExtra("deviceId", deviceId)
        val target = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        assertEquals(FcmLinkActivity::class.java.name, target)
        val activity = buildActivity(FcmLinkActivity::class.java, intent.setClassName(app, target)).setup().get()
        settle { MQTTHelper.mqttClient?.isConnected == true }
        return activity.findViewById(R.id.fcmListView)
    }

    @Test
    fun doorActionsAreAnsweredByTheController() {
        // Rows are taken by position, with 0 for unlock and 1 for lock, so reordering the menu
        // changes what both taps test.
        val list = open("1")
        assertEquals(listOf("Door Unock", "Door Lock", "Enroll Guest"),
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.txtName).text.toString() })
        tap(list.getChildAt(0))
        settle { toastText() == "Door Unlock Success" }

        tap(open("9").getChildAt(1))
        // Device 9 is expected to refuse the lock.
        settle { toastText() == "LOCK FAILURE" }
    }
}
