// Stand-in for the door controller (a device, not to be had here): an MQTT client on the local broker that
// controls the doors whose ids it is started with. It takes each AcCommRequest on /ac/comm, keeps each door's
// locked state and enrolled guests, and answers on /device/<id> with an AcCommResponse whose status is
// 0 when done, 1 for a request it does not know and 2 for a door it does not control.
package stubs

import com.google.gson.Gson
import com.misanex.secureinc.data.AcCommRequest
import com.misanex.secureinc.data.AcCommResponse
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

private class Door(var locked: Boolean = true, val guests: MutableSet<String> = mutableSetOf())

fun main(args: Array<String>) {
    val doors = args.associate { it.toInt() to Door() }
    val client = MqttClient("tcp://127.0.0.1:1883", "door-controller", MemoryPersistence())
    while (!client.isConnected) {
        try {
            client.connect()
        } catch (e: MqttException) {
            Thread.sleep(200)
        }
    }
    client.subscribe("/ac/comm") { _, message ->
        val request = Gson().fromJson(String(message.payload), AcCommRequest::class.java)
        val door = doors[request.id]
        val status = when {
            door == null -> 2
            request.mode == "unlock" -> 0.also { door.locked = false }
            request.mode == "lock" -> 0.also { door.locked = true }
            request.mode == "enroll_guest" -> 0.also { door.guests += request.user }
            else -> 1
        }
        val response = AcCommResponse("response", request.mode, request.id, status, request.user)
        Thread { client.publish("/device/${request.id}", Gson().toJson(response).toByteArray(), 1, false) }.start()
    }
    println("door controller stand-in for doors ${doors.keys}")
}
