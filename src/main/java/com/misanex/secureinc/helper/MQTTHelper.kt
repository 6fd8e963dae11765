/*
 * Holds one app-wide asynchronous MQTT client and relays its events to named listeners on the main
 * thread. connect creates the client once, makes this object its callback and connects with
 * automatic reconnect. Each Paho callback posts to the main-looper handler, which iterates a
 * snapshot of the matching listener map.
 */
package com.misanex.secureinc.helper

import android.content.Context
import android.os.Handler
import com.misanex.secureinc.common.DP
import com.misanex.secureinc.common.ERR
import com.misanex.secureinc.common.MQTT_SERVER_URL
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

/**
 * 앱 전체에서 하나의 MQTT 연결을 사용한다. 콜백은 등록된 리스너들에게 메인 스레드에서 전달한다.
 */
object MQTTHelper : MqttCallbackExtended {
    /**
     * Created once by connect and reused afterwards, so the client ID stays the same.
     */
    var mqttClient: MqttAsyncClient? = null
    private var handler: Handler? = null
    /**
     * Registering the same name again replaces the earlier listener.
     */
    private val connectListeners = HashMap<String, ConnectCompletedListener>()
    private val receivedListeners = HashMap<String, MessageReceivedListener>()

    fun connect(context: Context) {
        // A client that is still connecting is not skipped.
        if (mqttClient?.isConnected == true) return
        handler = Handler(context.mainLooper)
        try {
            if (mqttClient == null) {
                mqttClient = MqttAsyncClient(MQTT_SERVER_URL, MqttAsyncClient.generateClientId(), MemoryPersistence())
                mqttClient!!.setCallback(this)
            }
            // Returns at once; success arrives later through connectComplete.
            mqttClient!!.connect(MqttConnectOptions().apply { isAutomaticReconnect = true })
        } catch (e: MqttException) {
            // Only failures raised synchronously land here.
            ERR("MQTT connect: $e")
        }
    }

    fun addConnectListener(listener: ConnectCompletedListener, name: String) {
        connectListeners[name] = listener
    }

    fun removeConnectListener(name: String) {
        connectListeners.remove(name)
    }

    fun addReceivedListener(listener: MessageReceivedListener, name: String) {
        receivedListeners[name] = listener
    }

    fun removeReceivedListener(name: String) {
        receivedListeners.remove(name)
    }

    override fun connectComplete(reconnect: Boolean, serverURI: String?) {
        DP("MQTT connected: $serverURI")
        // toList lets a listener remove itself during the loop.
        handler?.post { connectListeners.values.toList().forEach { it.connectCompleted(reconnect) } }
    }

    override fun messageArrived(topic: String?, message: MqttMessage?) {
        handler?.post { receivedListeners.values.toList().forEach { it.messageReceived(topic, message) } }
    }

    override fun connectionLost(cause: Throwable?) {
        // Only logged; automatic reconnect later fires connectComplete with reconnect true.
        ERR("MQTT connection lost: $cause")
    }

    override fun deliveryComplete(token: IMqttDeliveryToken?) {}
}
