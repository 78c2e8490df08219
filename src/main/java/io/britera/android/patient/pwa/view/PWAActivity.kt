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
import com.google.gson.Gson
import io.britera.android.patient.constants.NativeAction
import io.britera.android.patient.model.AnalyticsRequestModel
import io.britera.android.patient.model.DeviceTokenRegistrationBody
import io.britera.android.patient.settings.view.getSavedLanguage
import io.britera.android.patient.webpage.view.WebpageActivity
import kotlinx.coroutines.launch
import web.client.AppWebViewClient

class PWAActivity : AppCompatActivity() {
    companion object {
        private val TAG = PWAActivity::class.simpleName
    }

    private lateinit var webView: WebView
    private lateinit var sharedPreferences: SharedPreferences
    lateinit var pwaAppInterface: PWAJavascriptBridge
    private val viewModel: PWAViewModel by viewModels()
    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>
    lateinit var broadcastReceiver: BroadcastReceiver
    private val permissions = arrayListOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.MODIFY_AUDIO_SETTINGS,
    )
    private val networkStateReceiver = object : BroadcastReceiver() {
        private var isOnline = false
        override fun onReceive(context: Context, intent: Intent) {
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

        sharedPreferences = getSharedPreferences("Britera", MODE_PRIVATE)

        // Create WebView
        webView = WebView(this)
        pwaAppInterface = PWAJavascriptBridge().apply {
            callback = this@PWAActivity::onNativeAction
        }
        webView.addJavascriptInterface(pwaAppInterface, "Android")
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = true
            allowContentAccess = true
            mediaPlaybackRequiresUserGesture = false
            useWideViewPort = true
            userAgentString = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 " +
                "(KHTML, like Gecko) Chrome/133.0.0.0 Safari/537.36 Mobile " +
                "(Linux; Android 10) Chrome/93.0.4577.82"
            mixedContentMode = 0 // always allow mixed content
        }
        WebView.setWebContentsDebuggingEnabled(false)
        webView.webViewClient = AppWebViewClient(this, 1)

        // Register the broadcast receiver to listen for new token
        broadcastReceiver = DeviceTokenReceiver(this)
        LocalBroadcastManager.getInstance(this).registerReceiver(
            broadcastReceiver,
            IntentFilter("firebase_device_token_broadcast"),
        )
        LocalBroadcastManager.getInstance(this).registerReceiver(
            broadcastReceiver,
            IntentFilter("analytics_event_broadcast"),
        )
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(networkStateReceiver, filter)

        // Load the view
        setContent {
            PWAScreenContent(this)
        }

        requestRequiredPermissions()
        this.activityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                NavigationResultListener(this).handleActivityResult(result)
            }

        // Load the NotificationPage on notification tap
        val initialUrl = intent.getStringExtra("url")
        if (!initialUrl.isNullOrBlank()) {
            getWebView().loadUrl(getBaseUrl() + intent.getStringExtra("url"))
            val title = intent.getStringExtra("title") ?: ""
            val type = intent.getStringExtra("type") ?: ""
            val analyticsRequestModel = AnalyticsRequestModel(
                title = title,
                type = type,
            )
            handleNativeAction("analyticsEventTapped", Gson().toJson(analyticsRequestModel))
        } else {
            getWebView().loadUrl(getBaseUrl())
        }

        lifecycleScope.launch {
            viewModel.pageUrl.collect(DeviceTokenCollector(activity = this@PWAActivity))
        }
    }

    class DeviceTokenReceiver(private val activity: PWAActivity) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            intent.getStringExtra("firebase_broadcast_token")?.let { newToken ->
                activity.viewModel.pageUrl.value = newToken
            }

            val notifEvent = intent.getStringExtra("notif_event")
            if (notifEvent != null && notifEvent == "notif_received") {
                val analyticsRequestModel = AnalyticsRequestModel(
                    title = intent.getStringExtra("title") ?: "",
                    type = intent.getStringExtra("type") ?: "",
                )
                activity.handleNativeAction("analyticsEventReceived", Gson().toJson(analyticsRequestModel))
            }

            if (intent.action == "settings_received") {
                val title = intent.getStringExtra("title") ?: ""
                activity.webView.evaluateJavascript(
                    "onSettingsItemClick('$title')",
                    null,
                )
            }
        }
    }

    override fun onDestroy() {
        // Stop loading of any pending webpages
        webView.loadUrl("about:blank")
        super.onDestroy()

        // Unregister the broadcast receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
    }

    private fun requestRequiredPermissions() {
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

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            100 -> {
                // Check if the permission was granted
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    // Permission granted
                } else {
                    // Permission denied
                    Log.i(TAG, "${grantResults.first { it != PackageManager.PERMISSION_GRANTED }} permission denied")
                }
            }
            // If the app is unable to get the required permission again, we need to show an alert to the user
            120 -> {
                val missingPermissions = this.permissions.filter {
                    ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
                }
                if (missingPermissions.isEmpty()) {
                    // All permissions granted
                    getWebView().webChromeClient = PermissionGrantingChromeClient()
                    getWebView().reload()
                } else {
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

    private fun hasCameraAndAudioPermissions(): Boolean {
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

    override fun onResume() {
        super.onResume()
        // Reload the webview with proper url when the user comes back after granting permission/opening notification
        with(viewModel) {
            if (pullToRefreshEnabled) {
                // Check the permissions again, this asks the user for the ones that are still missing
                if (hasCameraAndAudioPermissions()) {
                    webView.reload()
                } else {
                    Toast.makeText(this@PWAActivity, "Camera or Audio permission is still not granted.", Toast.LENGTH_SHORT).show()
                }
                setShowPermissionDeniedAlert(false)
                pullToRefreshEnabled = false
            }
            if (permissionDeniedShown) {
                webView.loadUrl(getBaseUrl())
            }
        }
    }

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

    // Called from the javascript interface, handled on the UI thread
    private fun onNativeAction(action: NativeAction) {
        runOnUiThread {
            handleNativeAction(action.type, action.data)
        }
    }

    fun handleNativeAction(type: String, data: String?) {
        when (type) {
            "signOut" -> {
                webView.evaluateJavascript("onSignoutClick()", PWAActionHandler(this, 2))
            }
            "deviceTokenRegistration" -> {
                val body = DeviceTokenRegistrationBody(viewModel.pageUrl.value)
                val bodyStr = Gson().toJson(body)
                webView.evaluateJavascript(
                    "handleDeviceTokenRegistration('$bodyStr')",
                    PWAActionHandler(this, 3),
                )
            }
            "changeLanguage" -> {
                val savedLanguage = getSavedLanguage(this)
                viewModel.run {
                    webView.evaluateJavascript(
                        "onLanguageSwitch('$savedLanguage')",
                        PWAActionHandler(this@PWAActivity, savedLanguage),
                    )
                }
            }
            "analyticsEventReceived" -> {
                webView.evaluateJavascript(
                    "onNotificationReceived('$data')",
                    null,
                )
            }
            "analyticsEventTapped" -> {
                webView.evaluateJavascript(
                    "onNotificationTapped('$data')",
                    null,
                )
            }
            "navToUrl" -> {
                if (data != null) {
                    // Check if the string is a URL
                    if (data.matches(Regex("^(https?://)?([\\w.-]+)\\.([\\w]{2,6})(:\\d+)?(/.*)?$"))) {
                        // Check if the URL is an external url
                        if (data.isExternalUrl()) {
                            val intent = Intent(this, WebpageActivity::class.java).apply {
                                putExtra("url_key", data)
                            }
                            startActivity(intent)
                        } else {
                            getWebView().loadUrl(data)
                        }
                    } else {
                        // Handle localized webpages, ex: en-US/new-client-insurance-form/:jobId/1
                        // Check if string matches regex (ex: en-US/)
                        val regex = Regex("^[a-z]{2}(-[A-Z]{2})?")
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
