package email

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/**
 * Opens a mailto: link in an email app.
 */
object EmailLauncher {
    fun open(activity: Activity, url: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No email app is installed to handle the link.
        }
    }
}
