/*
 * Receives notice of a completed MQTT connection, flagged when it was a reconnect.
 */
package com.misanex.secureinc.helper

interface ConnectCompletedListener {
    fun connectCompleted(reconnect: Boolean)
}
