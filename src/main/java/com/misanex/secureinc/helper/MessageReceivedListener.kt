/*
 * Receives each arriving MQTT message with its topic; both may be null.
 */
package com.misanex.secureinc.helper

import org.eclipse.paho.client.mqttv3.MqttMessage

interface MessageReceivedListener {
    fun messageReceived(topic: String?, message: MqttMessage?)
}
