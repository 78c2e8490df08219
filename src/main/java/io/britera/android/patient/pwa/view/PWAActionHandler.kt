/*
 * Bundles several unrelated actions into one callable, chosen by mode at construction. Mode 0 sets
 * isFirstLoad on the view model, 1 checks a permission, 2 clears cookies and the WebView cache, 3
 * stops loading, 4 opens a calendar event, and any other mode syncs a SwipeRefreshLayout with UI
 * state. The owner and value must match the types each mode casts to.
 */
package io.britera.android.patient.pwa.view

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.CalendarContract
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.widget.Toast
import androidx.compose.runtime.State
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import callback.BooleanValueCallback
import kotlinx.coroutines.launch

class PWAActionHandler(
    private val owner: Any,
    private val mode: Int
) : (Any?) -> Any, ValueCallback<String> {

    /**
     * The string argument only selects this overload, which always builds mode 0.
     */
    constructor(activity: PWAActivity, @Suppress("UNUSED_PARAMETER") ignored: String) : this(activity, 0)

    // The result of evaluateJavascript goes to the same handling.
    override fun onReceiveValue(value: String?) {
        invoke(value)
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any {
        return when (mode) {
            0 -> {
                val viewModel = (owner as PWAActivity).viewModel
                viewModel.viewModelScope.launch {
                    viewModel.isFirstLoad = true
                }
                Unit
            }

            1 -> {
                // Here value must be a permission name. The result is a Boolean, true only when
                // the permission is granted, unlike the Unit returned by the other modes.
                ContextCompat.checkSelfPermission(
                    owner as PWAActivity,
                    value as String
                ) == PackageManager.PERMISSION_GRANTED
            }

            2 -> {
                val cookieManager = CookieManager.getInstance()
                cookieManager.removeAllCookies(BooleanValueCallback())
                // flush writes the cookie store to persistent storage.
                cookieManager.flush()
                val activity = owner as PWAActivity
                // Passing true also removes cached files on disk, not only in memory.
                activity.webView.clearCache(true)
                activity.viewModel
                Unit
            }

            3 -> {
                (owner as PWAActivity).viewModel.setLoading(false)
                Unit
            }

            4 -> {
                val eventPath = value as String?
                val context: Context = owner as PWAActivity
                if (eventPath != null) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.withAppendedPath(CalendarContract.Events.CONTENT_URI, eventPath)
                    context.startActivity(intent)
                } else {
                    Toast.makeText(context, "Failed to add calendar", Toast.LENGTH_SHORT).show()
                }
                Unit
            }

            else -> {
                // In this mode, owner must be a State<PWAUiState> and value the layout, so both
                // flags follow the current state each time this runs.
                val layout = value as SwipeRefreshLayout
                val state = owner as State<PWAUiState>
                layout.isRefreshing = state.value.isRefreshing
                layout.isEnabled = state.value.isPullToRefreshEnabled
                Unit
            }
        }
    }
}
