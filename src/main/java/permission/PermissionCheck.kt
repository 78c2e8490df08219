package permission

import android.content.Context
import androidx.core.content.ContextCompat

/**
 * Permission state of this app: PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
 */
object PermissionCheck {
    @JvmStatic
    fun checkPermission(context: Context, permission: String): Int =
        ContextCompat.checkSelfPermission(context, permission)
}
