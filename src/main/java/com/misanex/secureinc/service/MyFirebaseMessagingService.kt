/*
 * Handles Firebase Cloud Messaging events: a new registration token is saved to
 * MySharedPreferences, and each incoming message's "data" payload is parsed into PushData and
 * posted as a notification. The path runs from onMessageReceived to makeContent, which builds the
 * message text, and then to sendNotification. sendNotification calls makeImage to download a
 * picture relative to the stored WEB_URL, and makeCustomView to put the title, text and bitmap
 * into a custom layout. Both branches of onMessageReceived parse the same "data" string, so the
 * result does not depend on whether the message also has a notification part.
 */
package com.misanex.secureinc.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.os.PowerManager
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.misanex.secureinc.R
import com.misanex.secureinc.activity.account.CloudActivity
import com.misanex.secureinc.common.MySharedPreferences
import com.misanex.secureinc.common.DP
import com.misanex.secureinc.common.PUSH_CHANNEL
import com.misanex.secureinc.common.PUSH_CHANNEL_NAME
import com.misanex.secureinc.common.parseJson
import com.misanex.secureinc.data.PushData

import java.net.URL

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Stores the token as pushToken, so any later reader of MySharedPreferences gets the current
     * one.
     */
    override fun onNewToken(token: String) {
            DP("CREATE Firebase New Token: $token")
            val mySharedPreferences = MySharedPreferences(applicationContext)
            mySharedPreferences.pushToken = token

    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        DP("Notification Title: ${remoteMessage.notification}")
        DP("Notification Data: ${remoteMessage.data}")
        DP("a Data: ${remoteMessage.data["data"]}")
        // The "data" key is required: a message without it throws at the !! before any
        // notification is built.
        val target = parseJson(remoteMessage.data["data"]!!, PushData()) as PushData
        DP("target Data: ${target.content}")
        if (remoteMessage.notification != null) {
            val data = parseJson(remoteMessage.data["data"]!!, PushData()) as PushData
            makeContent(data)
        } else {
            makeContent(target)
        }
    }

    private fun sendNotification(title: String?, content: String?, imageUrl: String?, redirectUrl: String?) {
        DP("############## sendNotification $redirectUrl")
        // Whole seconds since the epoch, for example 1,700,000,000,123 ms becomes 1,700,000,000,
        // used as both the request code and the notification id. Two messages in the same second
        // share an id, so the later one replaces the earlier notification and, through
        // FLAG_UPDATE_CURRENT, its "uri" extra.
        val id = (System.currentTimeMillis()/1000) .toInt()
        val gotoInboxIntent = Intent(this, CloudActivity::class.java).apply{
            putExtra("uri", redirectUrl)
            // If CloudActivity is already in the task, the activities above it are finished and it
            // receives this intent with the "uri" extra.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        val gotoInboxPendingIntent = PendingIntent.getActivity(
                this,
                id,
                gotoInboxIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        )

        val builder: NotificationCompat.Builder
        val notificationManager =getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels exist from API 26. Creating a channel with an id that already
        // exists does not add a duplicate, so calling this on every message is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var priority= NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(PUSH_CHANNEL,PUSH_CHANNEL_NAME, priority)
            notificationManager.createNotificationChannel(mChannel)
            builder = NotificationCompat.Builder(this, mChannel.id)
            builder.setChannelId(PUSH_CHANNEL)
        }else {
            builder = NotificationCompat.Builder(this, "")
        }
        // Request code 0 with no extras means every notification shares one full-screen
        // PendingIntent, which opens CloudActivity without a "uri".
        val fullScreenIntent = Intent(this, CloudActivity::class.java)
        val fullScreenPendingIntent = PendingIntent.getActivity(this, 0, fullScreenIntent,
                PendingIntent.FLAG_UPDATE_CURRENT)
        // makeImage blocks here until the download finishes or fails, and a failure yields a null
        // bitmap.
        val customView = makeCustomView(title, content, makeImage(imageUrl))
        builder.apply {
            setContentTitle("Secure ACaaS")
            setContentText(content)
            setAutoCancel(true)
            setDefaults(Notification.DEFAULT_ALL)
            setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            setSmallIcon(R.mipmap.ic_launcher)
            setContentIntent(gotoInboxPendingIntent)
            setShowWhen(true)
            setPriority(Notification.PRIORITY_HIGH)
            setStyle(NotificationCompat.DecoratedCustomViewStyle())
            setCustomContentView(customView)
            setCustomBigContentView(customView)
            setFullScreenIntent(fullScreenPendingIntent, true)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            build()
        }

        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        @SuppressLint("InvalidWakeLockTag")
        val wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myApp:notificationLock")
        wl.acquire()
        wl.release()

        notificationManager.notify(id, builder.build())
        }

    /**
     * An empty manager_name selects the format that takes date and content. Any other value, null
     * included, selects the format that takes date, manager_name and content in that order, so the
     * string resources' placeholders must match these orders.
     */
    private fun makeContent(pushData: PushData) {
        val title = pushData.title
        val date = pushData.date
        val content = pushData.content
        val manager_name = pushData.manager_name
        val redirectUrl = pushData.redirect_url
        val msg: String
        val img_path = pushData.img_path
        if(manager_name == "") {
            msg = String.format(getString(R.string.notification_messages_without_manager), date, content)
        } else {
            msg = String.format(getString(R.string.notification_messages_with_manager), date, manager_name, content)
        }

        sendNotification(title, msg, img_path, redirectUrl)
    }


    /**
     * The same RemoteViews serves both the collapsed and the expanded layout, and a null image
     * leaves the image view without a picture.
     */
    private fun makeCustomView(title: String?, content: String?, image: Bitmap?): RemoteViews {
        val remoteViews = RemoteViews(packageName, R.layout.notification_custom)
        remoteViews.setTextViewText(R.id.notification_title, title)
        remoteViews.setTextViewText(R.id.notification_content, content)
        remoteViews.setImageViewBitmap(R.id.notification_image, image)
        return remoteViews
    }
    private fun makeImage(imageUrl: String?): Bitmap? {
        val mySharedPreferences = MySharedPreferences(applicationContext)
        // imageUrl is appended straight after the WEB_URL string, so a null imageUrl adds the text
        // "null".
        val downloadurl  = mySharedPreferences.WEB_URL.toString() + imageUrl
        var url = URL(downloadurl)
        var bmp: Bitmap? = null
        try {
            // Any exception while connecting or reading is caught and the method returns null, and
            // decodeStream also returns null for data it cannot decode.
            bmp = url.openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
        }
        return bmp
    }
}
