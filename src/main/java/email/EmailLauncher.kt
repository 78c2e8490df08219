package email

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Opens a mailto: link in an email app.
 */
object EmailLauncher {
    fun open(activity: Activity, url: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
        activity.startActivity(intent)
    }
}
