package broadcast

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Sends in-app broadcasts through LocalBroadcastManager.
 */
class LocalBroadcaster private constructor(private val manager: LocalBroadcastManager) {
    fun send(intent: Intent) {
        manager.sendBroadcast(intent)
    }

    companion object {
        fun getInstance(context: Context) = LocalBroadcaster(LocalBroadcastManager.getInstance(context))
    }
}

/** The same broadcaster under the name the settings screen uses. */
typealias EventBroadcaster = LocalBroadcaster
