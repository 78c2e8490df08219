package io.britera.android.patient.notification

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.braze.push.BrazeFirebaseMessagingService
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * This class is used to receive the push messages from Firebase
 * It checks if we have the POST_NOTIFICATIONS permission granted
 * It also uses the BrazeFirebaseMessagingService to handle the Braze push notifications
 */

class BriteraFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            if (BrazeFirebaseMessagingService.isBrazePushNotification(message)) {
                BrazeFirebaseMessagingService.handleBrazeRemoteMessage(this, message)
            }
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d("Service", "***** Token refreshed")
        val intent = Intent("firebase_device_token_broadcast")
        intent.putExtra("firebase_broadcast_token", token)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }
}
