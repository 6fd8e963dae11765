// Stand-in for Firebase Cloud Messaging's service (com.google.firebase:firebase-messaging is not served here):
// a plain Android Service that the push host hands a new token or a received message.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onNewToken(token: String) {}

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}
}
