/*
 * Serves two roles, depending on what target holds. As an activity result callback, target must be
 * the PWAActivity. As a refresh listener, target must be a no-argument function. A successful
 * result carrying an action extra is forwarded to the activity's handleNativeAction, along with
 * its optional URI extra.
 */
package io.britera.android.patient.pwa.view

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.viewModelScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NavigationResultListener(
    private val target: Any
) : ActivityResultCallback<ActivityResult>, SwipeRefreshLayout.OnRefreshListener {

    override fun onActivityResult(result: ActivityResult) {
        // This throws ClassCastException if the instance was built with a function target, so only
        // PWAActivity-backed instances may be registered for results.
        val activity = target as PWAActivity
        if (result.resultCode == Activity.RESULT_OK) {
            val data: Intent? = result.data
            val action = data?.getStringExtra("action_string_extra")

            if (action != null) {
                val url = data?.getStringExtra("uri_string_extra")

                activity.handleNativeAction(action, url)
            }
        }
        // Whatever the result (back gives none), settings can open again after 2 s.
        val viewModel = activity.viewModel
        // The flag is cleared before the coroutine starts, so it stays false for the whole delay.
        viewModel.isFirstLoad = false
        viewModel.viewModelScope.launch {
            delay(2000)
            viewModel.isFirstLoad = true
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onRefresh() {
        (target as () -> Unit).invoke()
    }
}
