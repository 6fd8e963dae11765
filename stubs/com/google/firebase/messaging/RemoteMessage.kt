// Stand-in for Firebase Cloud Messaging's message (com.google.firebase:firebase-messaging is not served here):
// the data payload and the optional notification part that the push host delivers.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>, val notification: Notification? = null) {
    class Notification(val title: String?, val body: String?)
}
