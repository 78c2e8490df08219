/*
 * Hosts the patient web app in one WebView and links it to native features. onCreate configures
 * the WebView, attaches a JavaScript bridge whose events arrive in onBridgeEvent, registers local
 * and connectivity receivers, asks for permissions, and loads either the base URL or a
 * notification's URL. handleNativeAction carries calls from native code into the page by invoking
 * named JavaScript functions. DeviceTokenReceiver turns push-token, notification and settings
 * broadcasts into view-model state or into such calls. Permission results arrive under request
 * code 100 (the full list) or 120 (camera and audio), and view-model flags carry the settings
 * round trip into onResume.
 */
package io.britera.android.patient.pwa.view

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.braze.Braze
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import events.AddToCalendarEvent
import events.EnablePullToRefreshEvent
import events.OpenSettingsEvent
import events.PWAActionCallback
import events.SigninSuccessEvent
import events.ZoomMeetingEndedEvent
import events.ZoomMeetingStartedEvent
import io.britera.android.patient.constants.NativeAction
import io.britera.android.patient.model.AddToCalendarResponse
import io.britera.android.patient.model.AnalyticsRequestModel
import io.britera.android.patient.model.DeviceTokenRegistrationBody
import io.britera.android.patient.model.PullToRefreshResponseModel
import io.britera.android.patient.model.User
import io.britera.android.patient.settings.view.SettingsActivity
import io.britera.android.patient.settings.view.getSavedLanguage
import io.britera.android.patient.webpage.view.WebpageActivity
import kotlinx.coroutines.launch
import permission.PermissionCheck
import singleton.CalendarHelper
import web.client.AppWebViewClient

class PWAActivity : AppCompatActivity() {
    companion object {
        /**
         * Simple class name, used as the log tag for permission-denied messages and for calendar
         * parse errors.
         */
        @JvmField val TAG = PWAActivity::class.simpleName
    }

    internal lateinit var webView: WebView
    /**
     * Opened in onCreate. getBaseUrl reads from it, so getBaseUrl, and any navigation that uses
     * it, must not run before onCreate.
     */
    internal lateinit var sharedPreferences: SharedPreferences
    /**
     * Exposed to page scripts as the Android object. Its callback forwards every bridge event to
     * onBridgeEvent.
     */
    lateinit var pwaAppInterface: PWAJavascriptBridge
    internal val viewModel: PWAViewModel by viewModels()
    /**
     * Registered in onCreate and used to start the settings screen. Its results go to
     * NavigationResultListener.
     */
    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>
    /**
     * A single DeviceTokenReceiver instance is registered for three local actions, so the one
     * unregister call in onDestroy removes it from all of them.
     */
    lateinit var broadcastReceiver: BroadcastReceiver
    /**
     * The camera and audio subset checked by hasCameraAndAudioPermissions and by the code-120
     * result. Calendar and notification permissions are not part of it.
     */
    private val permissions = arrayListOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.MODIFY_AUDIO_SETTINGS,
    )
    /**
     * Reloads the page when connectivity returns after a loss. Because isOnline starts false, the
     * first broadcast that reports connectivity also triggers a reload. After that, repeated
     * online broadcasts do nothing until an offline one resets the flag.
     */
    private val networkStateReceiver = object : BroadcastReceiver() {
        private var isOnline = false
        override fun onReceive(context: Context, intent: Intent) {
            // If the extra is absent it defaults to false, which is treated as connected.
            val noInternet = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
            if (!noInternet) {
                // Internet back
                if (!isOnline) {
                    getWebView().reload()
                }
                isOnline = true
            } else {
                // No internet
                isOnline = false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getBaseUrl reads the ProdPWAUrl key from this preferences file.
        sharedPreferences = getSharedPreferences("Britera", MODE_PRIVATE)

        // Create WebView
        webView = WebView(this)
        // The callback is bound before the bridge is attached and before any page loads, so bridge
        // events always have a handler.
        pwaAppInterface = PWAJavascriptBridge().apply {
            callback = this@PWAActivity::onBridgeEvent
        }
        webView.addJavascriptInterface(pwaAppInterface, "Android")
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = true
            allowContentAccess = true
            mediaPlaybackRequiresUserGesture = false
            useWideViewPort = true
            // A fixed user agent string is sent instead of the WebView default.
            userAgentString = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 " +
                "(KHTML, like Gecko) Chrome/133.0.0.0 Safari/537.36 Mobile " +
                "(Linux; Android 10) Chrome/93.0.4577.82"
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW // never allow mixed content
        }
        WebView.setWebContentsDebuggingEnabled(false)
        webView.webViewClient = AppWebViewClient(this, 1)

        // Register the broadcast receiver to listen for new token
        broadcastReceiver = DeviceTokenReceiver(this)
        // All three actions go to the same receiver, which tells them apart inside onReceive by
        // their extras and action.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            broadcastReceiver,
            IntentFilter("firebase_device_token_broadcast"),
        )
        LocalBroadcastManager.getInstance(this).registerReceiver(
            broadcastReceiver,
            IntentFilter("analytics_event_broadcast"),
        )
        LocalBroadcastManager.getInstance(this).registerReceiver(
            broadcastReceiver,
            IntentFilter("setting_event_broadcast"),
        )
        // Connectivity changes use a normal (non-local) receiver, which is removed in onDestroy.
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(networkStateReceiver, filter)

        // Load the view
        setContent {
            PWAScreenContent(this).invoke()
        }

        // If every permission is already held, this installs the permission-granting chrome client
        // at once, without showing a dialog.
        requestRequiredPermissions()
        // registerForActivityResult must be called before the activity is started, which is why it
        // happens here in onCreate.
        this.activityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                NavigationResultListener(this).onActivityResult(result)
            }

        // Load the NotificationPage on notification tap
        val initialUrl = intent.getStringExtra("url")
        if (!initialUrl.isNullOrBlank()) {
            getWebView().loadUrl(getBaseUrl() + intent.getStringExtra("url"))
            val title = intent.getStringExtra("title") ?: ""
            val type = intent.getStringExtra("type") ?: ""
            val analyticsRequestModel = AnalyticsRequestModel(
                pushNotificationSubject = title,
                pushNotificationType = type,
            )
            handleNativeAction("analyticsEventTapped", Gson().toJson(analyticsRequestModel))
        } else {
            getWebView().loadUrl(getBaseUrl())
        }

        // pageUrl holds the push token set by DeviceTokenReceiver. Each value it emits goes to
        // DeviceTokenCollector for as long as the activity's lifecycle scope is active.
        lifecycleScope.launch {
            viewModel.pageUrl.collect(DeviceTokenCollector(activity = this@PWAActivity))
        }
    }

    /**
     * Handles the three local broadcasts with independent checks, so one intent can trigger
     * several of them. A token extra updates pageUrl. A notif_event equal to notif_received
     * forwards analytics to the page. The settings action calls onSettingsItemClick in the page.
     */
    class DeviceTokenReceiver(private val activity: PWAActivity) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            intent.getStringExtra("firebase_broadcast_token")?.let { newToken ->
                activity.viewModel.pageUrl.value = newToken
            }

            val notifEvent = intent.getStringExtra("notif_event")
            // Only the exact value notif_received forwards analytics. Any other value, or no extra
            // at all, is ignored.
            if (notifEvent != null && notifEvent == "notif_received") {
                val analyticsRequestModel = AnalyticsRequestModel(
                    pushNotificationSubject = intent.getStringExtra("title") ?: "",
                    pushNotificationType = intent.getStringExtra("type") ?: "",
                )
                activity.handleNativeAction("analyticsEventReceived", Gson().toJson(analyticsRequestModel))
            }

            if (intent.action == "setting_event_broadcast") {
                val title = intent.getStringExtra("title") ?: ""
                // Single quotes in the title are backslash-escaped because the title sits inside a
                // single-quoted JavaScript literal. For example, Don't becomes Don\'t.
                activity.webView.evaluateJavascript(
                    "onSettingsItemClick('${title.replace("'", "\\'")}')",
                    null,
                )
            }
        }
    }

    /**
     * The page is blanked before teardown to stop pending loads. Both receivers are then removed
     * so they do not outlive the activity.
     */
    override fun onDestroy() {
        // Stop loading of any pending webpages
        webView.loadUrl("about:blank")
        super.onDestroy()

        // Unregister the broadcast receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
        unregisterReceiver(networkStateReceiver)
    }

    /**
     * Asks for every permission the app uses in one request under code 100. Already-granted
     * permissions are removed from the list first. If all of them are held, no dialog appears and
     * the chrome client is installed directly.
     */
    internal fun requestRequiredPermissions() {
        val permissionsList = mutableListOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.POST_NOTIFICATIONS,
        )

        // Only ask for the permissions that are not granted yet
        permissionsList.removeAll {
            ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
        }

        // Request the required permissions
        if (permissionsList.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                permissionsList.toTypedArray(),
                100,
            )
        } else {
            getWebView().webChromeClient = PermissionGrantingChromeClient()
        }
    }

    /**
     * Code 100 comes from requestRequiredPermissions and code 120 from
     * hasCameraAndAudioPermissions. Any other request code is ignored.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // all() is true for an empty array, so an empty result also installs the chrome
            // client. Otherwise only the first denied permission is logged.
            100 -> {
                // Check if the permission was granted
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    // Permission granted
                    getWebView().webChromeClient = PermissionGrantingChromeClient()
                } else {
                    // Permission denied
                    Log.i(TAG, "${permissions[grantResults.indexOfFirst { it != PackageManager.PERMISSION_GRANTED }]} permission denied")
                }
            }
            // If the app is unable to get the required permission again, we need to show an alert to the user
            120 -> {
                // This rechecks the current grant state instead of reading grantResults, so
                // permissions granted in an earlier request also count.
                val missingPermissions = this.permissions.filter {
                    ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
                }
                if (missingPermissions.isEmpty()) {
                    // All permissions granted
                    getWebView().webChromeClient = PermissionGrantingChromeClient()
                    getWebView().reload()
                } else {
                    // Only the first missing permission decides which alert appears. If a
                    // rationale can be shown, the explanation alert appears; otherwise the denied
                    // alert that leads to settings appears.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, missingPermissions.first())) {
                        // Permission denied, explain why it is needed
                        viewModel.setShowPermissionExplanationAlert(true)
                    } else {
                        // Permission denied permanently, show a dialog to go to settings
                        viewModel.setShowPermissionDeniedAlert(true)
                    }
                }
                return
            }
        }
    }

    /**
     * Returns true only when camera, audio and audio-settings permissions are all held. Otherwise
     * it requests just the missing ones under code 120 and returns false, and the outcome arrives
     * later in onRequestPermissionsResult.
     */
    internal fun hasCameraAndAudioPermissions(): Boolean {
        val permissionsToRequest = permissions.filter {
            ContextCompat.checkSelfPermission(this@PWAActivity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (permissionsToRequest.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                permissionsToRequest.toTypedArray(),
                120,
            )
            return false
        } else {
            return true
        }
    }

    /**
     * settingsOpened is set before the settings screen launches, so this branch runs once when the
     * user returns. It rechecks camera and audio (which may start a new request), hides the denied
     * alert, and clears the flag.
     */
    override fun onResume() {
        super.onResume()
        // Reload the webview with proper url when the user comes back after granting permission/opening notification
        with(viewModel) {
            if (settingsOpened) {
                // Check the permissions again, this asks the user for the ones that are still missing
                if (hasCameraAndAudioPermissions()) {
                    webView.reload()
                } else {
                    Toast.makeText(this@PWAActivity, "Camera or Audio permission is still not granted.", Toast.LENGTH_SHORT).show()
                }
                setShowPermissionDeniedAlert(false)
                settingsOpened = false
            }
            // flagged is not cleared here, so every resume reloads the base URL for as long as it
            // stays set.
            if (flagged) {
                webView.loadUrl(getBaseUrl())
            }
        }
    }

    /**
     * Returns the configured web app root. The default is used when the key is absent and also if
     * getString returns null.
     */
    fun getBaseUrl() = sharedPreferences.getString("ProdPWAUrl", "https://app.example/") ?: "https://app.example/"

    fun getViewModel() = viewModel

    fun getWebView() = webView

    fun String.isExternalUrl(): Boolean {
        // Internal URLs that should stay in WebView
        if (startsWith(getBaseUrl())) {
            return false
        }

        // Add other internal domains here
        val internalDomains = listOf("auth0.com", "about:blank")

        return !internalDomains.any { domain -> matchesInternalDomain(this, domain) }
    }

    private fun matchesInternalDomain(url: String, domain: String): Boolean {
        if (url == domain) {
            return true
        }
        val withScheme = if (url.contains("://")) url else "https://$url"
        val host = Uri.parse(withScheme).host?.lowercase() ?: return false
        return host == domain || host.endsWith(".$domain")
    }

    // Events of the javascript interface, handled on the UI thread. The handling is kind 6 of
    // app.dispatch.DispatchRunnable, which is not built (its other kinds need library internals).
    private fun onBridgeEvent(event: PWAActionCallback) {
        // Handling is posted to the UI thread because it touches views, the WebView and the view
        // model.
        runOnUiThread {
            val action = event
            val activity = this
            // Settings opens only while isFirstLoad is set. The flag is cleared before the launch
            // and set again when the settings screen returns, so a repeated OpenSettingsEvent does
            // nothing while it is open.
            val opensSettings = action is OpenSettingsEvent
            if (opensSettings) {
                if (activity.viewModel.isFirstLoad) {
                    // Setting settingsOpened lets onResume recheck camera and audio permissions
                    // once the user comes back.
                    activity.viewModel.setSettingsOpened(true)
                    val intent = Intent(activity, SettingsActivity::class.java)
                    intent.putExtra("json_extra", (action as OpenSettingsEvent).json)
                    activity.viewModel.isFirstLoad = false
                    activity.activityResultLauncher.launch(intent)
                }
            } else {
                if (action is SigninSuccessEvent) {
                    // The user id is parsed from the sign-in JSON, and its string form becomes
                    // the Braze user.
                    val userId = (Gson().fromJson(action.json, User::class.java) as User).userId
                    Braze.getInstance(activity).changeUser(userId.toString())
                } else {
                    if (action is AddToCalendarEvent) {
                        // Both calendar permissions must be granted (0 is PERMISSION_GRANTED).
                        // If either is missing, permissions are requested, a short toast is
                        // shown, and this event is dropped rather than retried.
                        if (PermissionCheck.checkPermission(
                                activity,
                                "android.permission.WRITE_CALENDAR"
                            ) != 0 || PermissionCheck.checkPermission(activity, "android.permission.READ_CALENDAR") != 0
                        ) {
                            activity.requestRequiredPermissions()
                            Toast.makeText(activity, "Calendar permission required", 0)
                                .show()
                        } else {
                            // A malformed payload is only logged. A null parse result is
                            // skipped, so nothing is added to the calendar in either case.
                            try {
                                val response = Gson().fromJson(
                                    action.json,
                                    AddToCalendarResponse::class.java
                                ) as AddToCalendarResponse?
                                if (response != null) {
                                    CalendarHelper.addToCalendar(
                                        activity,
                                        response,
                                        PWAActionHandler(activity, 4)
                                    )
                                }
                            } catch (exception: JsonSyntaxException) {
                                val message = exception.message ?: "Failed to parse AddToCalendarResponse"
                                Log.e(PWAActivity.TAG, message)
                            }
                        }
                    } else {
                        // When a meeting ends, pull-to-refresh is turned back on.
                        if (action is ZoomMeetingEndedEvent) {
                            activity.viewModel.setRefreshEnabled(true)
                        } else {
                            // Pull-to-refresh is off during a meeting. The permission-granting
                            // chrome client is installed only if camera and audio permissions
                            // are already held.
                            if (action is ZoomMeetingStartedEvent) {
                                activity.viewModel.setRefreshEnabled(false)
                                if (activity.hasCameraAndAudioPermissions()) {
                                    activity.webView.setWebChromeClient(PermissionGrantingChromeClient())
                                }
                            } else {
                                // Any event not matched above is cast to EnablePullToRefreshEvent,
                                // and the value field in its JSON sets pull-to-refresh directly.
                                activity.viewModel.setRefreshEnabled((Gson().fromJson(
                                    (action as EnablePullToRefreshEvent).json,
                                    PullToRefreshResponseModel::class.java
                                ) as PullToRefreshResponseModel).value)
                            }
                        }
                    }
                }
            }
        }
    }

    // Called with a native action, handled on the UI thread
    private fun onNativeAction(action: NativeAction) {
        // Calls handleNativeAction on the UI thread, since that method calls evaluateJavascript on
        // the WebView.
        runOnUiThread {
            handleNativeAction(action.type, action.data)
        }
    }

    /**
     * Maps a named action to a call into the page or to a navigation. Unknown types do nothing.
     * Data strings are placed inside single-quoted JavaScript arguments.
     */
    fun handleNativeAction(type: String, data: String?) {
        when (type) {
            "signOut" -> {
                // Results of the page call go to a PWAActionHandler bound to this activity.
                webView.evaluateJavascript("onSignoutClick()", PWAActionHandler(this, 2))
            }
            "deviceTokenRegistration" -> {
                // pageUrl.value holds the latest Firebase token written by DeviceTokenReceiver,
                // and it is serialized into the JSON body sent to the page.
                val body = DeviceTokenRegistrationBody(viewModel.pageUrl.value)
                val bodyStr = Gson().toJson(body)
                webView.evaluateJavascript(
                    "handleDeviceTokenRegistration('$bodyStr')",
                    PWAActionHandler(this, 3),
                )
            }
            "changeLanguage" -> {
                // The saved language is passed both to the page function and to the handler that
                // receives its result.
                val savedLanguage = getSavedLanguage(this)
                viewModel.run {
                    webView.evaluateJavascript(
                        "onLanguageSwitch('$savedLanguage')",
                        PWAActionHandler(this@PWAActivity, savedLanguage),
                    )
                }
            }
            "analyticsEventReceived" -> {
                // data is the JSON that DeviceTokenReceiver builds from the notification's title
                // and type.
                webView.evaluateJavascript(
                    "onNotificationReceived('$data')",
                    null,
                )
            }
            "analyticsEventTapped" -> {
                // data is the JSON that onCreate builds from the tapped notification's title and
                // type.
                webView.evaluateJavascript(
                    "onNotificationTapped('$data')",
                    null,
                )
            }
            "navToUrl" -> {
                // A null payload is ignored.
                if (data != null) {
                    // Check if the string is a URL
                    if (data.matches(Regex("^(https?://)?([\\w.-]+)\\.([\\w]{2,6})(:\\d+)?(/.*)?$"))) {
                        // Check if the URL is an external url
                        if (data.isExternalUrl()) {
                            // A URL-shaped string needs a dotted host ending in 2 to 6 word
                            // characters; the scheme, port and path are optional. For example,
                            // example.org/a matches but en-US/form does not. External URLs open in
                            // WebpageActivity under the url_key extra.
                            val intent = Intent(this, WebpageActivity::class.java).apply {
                                putExtra("url_key", data)
                            }
                            startActivity(intent)
                        } else {
                            // Internal URLs load in place in the WebView.
                            getWebView().loadUrl(data)
                        }
                    } else {
                        // Handle localized webpages, ex: en-US/new-client-insurance-form/:jobId/1
                        // Check if string matches regex (ex: en-US/)
                        val regex = Regex("^[a-z]{2}(-[A-Z]{2})?")
                        // The prefix is a two-letter language code, optionally followed by a
                        // region, and its first two letters are replaced with the saved language.
                        // For example, with saved language de,
                        // en-US/new-client-insurance-form/:jobId/1 loads base +
                        // de-US/new-client-insurance-form/:jobId/1. Data whose prefix is not
                        // followed by a slash is dropped.
                        val prefix = regex.find(data)?.value
                        if (prefix != null && data.startsWith("$prefix/")) {
                            getWebView().loadUrl(getBaseUrl() + data.replace(Regex("^[a-z]{2}"), getSavedLanguage(this)))
                        }
                    }
                }
            }
        }
    }
}
