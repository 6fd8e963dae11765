/*
 * Shows three door actions in a list, sends the chosen one as a JSON request over MQTT and reports
 * the device's reply in a toast. A row click in FcmListAdapter reaches actionItemClicked, which
 * subscribes to the device's reply topic, registers this activity as a receive listener and
 * publishes to "/ac/comm"; messageReceived then parses replies on that topic. On pause both
 * listeners and the reply subscription are dropped, and only a new click subscribes again.
 */
package com.misanex.secureinc.menu

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.misanex.secureinc.R
import com.misanex.secureinc.common.BaseActivity
import com.misanex.secureinc.common.DP
import com.misanex.secureinc.common.parseJson
import com.misanex.secureinc.common.showToast
import com.misanex.secureinc.data.AcCommRequest
import com.misanex.secureinc.data.AcCommResponse
import com.misanex.secureinc.helper.ConnectCompletedListener
import com.misanex.secureinc.helper.MQTTHelper
import com.misanex.secureinc.helper.MessageReceivedListener

import org.eclipse.paho.client.mqttv3.MqttMessage

class FcmLinkActivity : BaseActivity(), MessageReceivedListener, ConnectCompletedListener {

	private lateinit var myAdapter: FcmListAdapter

	private var deviceId = ""
	private var pubTopic = "/ac/comm"
	private var subTopic = ""
	private var mqttConnected = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		create(R.layout.activity_fcm_link, View.INVISIBLE)

		// The !! makes startup throw if the "deviceId" extra is missing; the value must also parse
		// as an Int, since every request sends deviceId.toInt().
		deviceId = intent.getStringExtra("deviceId")!!
		// For example, deviceId "17" gives "/device/17"; messageReceived ignores every other
		// topic.
		subTopic = "/device/" + deviceId

		// The strings are action keys, not labels: the adapter maps them to text and icons, and
		// the lambda passes the same key back here.
		myAdapter = FcmListAdapter(this, arrayListOf("unlock", "lock", "add")) {
			actionItemClicked(it)
		}

		findViewById<RecyclerView>(R.id.fcmListView).layoutManager = LinearLayoutManager(this)
		findViewById<RecyclerView>(R.id.fcmListView).adapter = myAdapter
		findViewById<RecyclerView>(R.id.fcmListView).addItemDecoration(ViewItemDecoration())

		MQTTHelper.connect(this)
		// localClassName is the key that onPause uses to remove this listener.
		MQTTHelper.addConnectListener(this, this.localClassName)
	}

	override fun onResume() {
		super.onResume()
		MQTTHelper.connect(this)
		MQTTHelper.addConnectListener(this, this.localClassName)
	}

	override fun onPause() {
		super.onPause()
		MQTTHelper.removeConnectListener(this.localClassName)
		MQTTHelper.removeReceivedListener(this.localClassName)
		MQTTHelper.mqttClient?.unsubscribe(subTopic)
	}

	private fun actionItemClicked(action: String) {
		var mqttCommand = ""
		// "add" is sent as the request "enroll_guest"; every other key, such as "lock", is sent
		// unchanged.
		when (action) {
			"add" -> {
				// prefs.loginEmail must be non-null here, or the !! throws.
				mqttCommand = Gson().toJson(AcCommRequest("enroll_guest", deviceId.toInt(), prefs.loginEmail!!))
			}
			else -> {
				mqttCommand = Gson().toJson(AcCommRequest(action, deviceId.toInt(), prefs.loginEmail!!))
			}
		}

		DP("MQTT Publish: $mqttCommand")
		if (mqttCommand.isNotEmpty()) {
			val message = MqttMessage()
			message.payload = mqttCommand.toByteArray()
			// Subscribing at QoS 2 and registering the listener before publishing means that a
			// fast reply on subTopic can already reach messageReceived.
			MQTTHelper.mqttClient?.subscribe(subTopic, 2)
			MQTTHelper.addReceivedListener(this, this.localClassName)
			MQTTHelper.mqttClient?.publish(pubTopic, message)
		}
	}

	override fun connectCompleted(reconnect: Boolean) {
		this.mqttConnected = true
	}

	override fun messageReceived(topic: String?, message: MqttMessage?) {
		if (topic != null && topic == subTopic) {
			DP("MessageReceived: [$topic]: $message")
			// parseJson gets an empty AcCommResponse as a template, and the cast below assumes
			// that it returns that type.
			val response = parseJson(message.toString(), AcCommResponse())
			response as AcCommResponse

			// Status 0 means success. Any other status toasts the uppercased request, so "unlock"
			// gives "UNLOCK FAILURE". A success with an unlisted req shows nothing.
			if (response.status == 0) {
				// Success
				when (response.req) {
					"unlock" -> {
						showToast(this, "Door Unlock Success")
					}
					"lock" -> {
						showToast(this, "Door Lock Success")
					}
					"enroll_guest" -> {
						showToast(this, "Enroll Guest Success")
					}
				}
			} else {
				// Failure
				showToast (this, "${response.req.toUpperCase()} FAILURE")
			}
		}
	}

}
