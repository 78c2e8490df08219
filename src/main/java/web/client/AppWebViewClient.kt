/*
 * Routes WebView navigation and lifecycle events for the hosting screen picked by mode, casting
 * activity to that screen's class in each branch, so mode and activity must agree. In mode 0, only
 * data links and links sharing an origin with the activity's a or a d entry load inside the
 * WebView, and a crashed renderer is rebuilt. Modes 1 and 2 hand tel and mailto links to the
 * dialer or EmailLauncher and drive the view model's loading and refreshing flags. Mode 1 also
 * opens external links in WebpageActivity and keeps BriteraApplication.baseUrl at the open
 * conversationId.
 */
package web.client

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import browser.TabIntentBuilder
import com.google.androidbrowserhelper.trusted.WebViewFallbackActivity
import email.EmailLauncher

import io.britera.android.patient.BriteraApplication
import io.britera.android.patient.pwa.view.PWAActivity
import io.britera.android.patient.webpage.view.WebpageActivity

// mode picks the hosting activity: 0 = WebViewFallbackActivity, 1 = PWAActivity, 2 = WebpageActivity.
class AppWebViewClient(val activity: Activity, mode: Int) : WebViewClient() {

    val mode = mode

    /**
     * Returns false to let the WebView load the uri itself and true once another app has taken it;
     * activity must be a WebViewFallbackActivity, which only mode 0 guarantees.
     */
    fun handleExternalUri(uri: Uri): Boolean {
        val webViewActivity = activity as WebViewFallbackActivity
        val originalUri = webViewActivity.a

        // data: URIs are not compared by origin; they always load in place.
        if ("data" == uri.scheme) {
            return false
        }

        // Open links to the same origin as the initial URL inside the WebView,
        // and open links to all other origins in an external app.
        if (isSameOrigin(uri, originalUri)) {
            return false
        }

        // Open specified whitelisted origins in the WebView.
        for (initialUri in webViewActivity.d) {
            if (isSameOrigin(initialUri, uri)) {
                return false
            }
        }

        // Launch an intent for all other external origins.
        try {
            val intentBuilder = TabIntentBuilder()
            // Or-ing with -0x1000000 sets the top byte of the ARGB int to 0xFF, so the toolbar
            // color is always fully opaque.
            intentBuilder.colorScheme.toolbarColor = webViewActivity.b or -0x1000000
            val intent = intentBuilder.build().intent as Intent
            intent.data = uri
            // True is returned only after a successful launch, so the WebView does not also load
            // the uri.
            webViewActivity.startActivity(intent, null)
            return true
        } catch (e: ActivityNotFoundException) {
            Log.e(
                "WebViewFallbackActivity",
                String.format(
                    "ActivityNotFoundException while launching '%s'", uri
                )
            )
            // When no app can open the uri, the WebView loads it instead of the click being lost.
            return false
        }
    }

    /**
     * The older string callback; only mode 0 overrides it, and other modes keep the default.
     */
    @Suppress("OverridingDeprecatedMember")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        when(this.mode) {
            0 -> {
                val parsedUri = Uri.parse(url)
                return handleExternalUri(parsedUri)
            }
            else -> {
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        when(this.mode) {
            0 -> {
                return handleExternalUri(request.url)
            }
            1 -> {
                // Profile pages and about:blank turn the loading indicator on; the url then goes
                // to the dialer, EmailLauncher, WebpageActivity or this WebView.
                val url = request?.url.toString()

                if (url.contains("profile") || url == "about:blank")
                    (this.activity as PWAActivity).getViewModel().setLoading(true)

                val telUrl: String? = if (Uri.parse(url).getScheme() == "tel") url else null

                if (telUrl != null) {
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse(telUrl)
                    activity.startActivity(intent)
                } else {
                    val emailUrl: String? = if (Uri.parse(url).getScheme() == "mailto") url else null
                    if (emailUrl != null) {
                        EmailLauncher.open(activity, emailUrl)
                    }else{

                        // isExternalUrl is an extension declared inside PWAActivity, so it is
                        // called within that activity's scope.
                        if (with(this.activity as PWAActivity) { url.isExternalUrl() }) {
                            val intent = Intent(this.activity, WebpageActivity::class.java)
                            intent.putExtra("url_key", url)
                            activity.startActivity(intent)
                        }else{
                            (this.activity as PWAActivity).getViewModel().isAuthPage = url.contains("auth0.com")

                            // Only this path lets the WebView load the url, after recording
                            // whether it is an auth0.com page; every other branch returns true and
                            // consumes it.
                            return false
                        }
                    }
                }
                return true
            }else ->{
                // Any mode other than 0 and 1 arrives here and casts to WebpageActivity; after the
                // tel and mailto hand-offs, everything else loads in this WebView.
                val url = request?.url.toString()

                if (url.contains("profile") || url == "about:blank")
                    (this.activity as WebpageActivity).getViewModel().setLoading(true)

                val telUrl: String? = if (Uri.parse(url).getScheme() == "tel") url else null

                if (telUrl != null) {
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse(telUrl)
                    activity.startActivity(intent)
                } else {
                    val emailUrl: String? = if (Uri.parse(url).getScheme() == "mailto") url else null
                    if (emailUrl != null) {
                        EmailLauncher.open(activity, emailUrl)
                    }else{
                        return false
                    }
                }
                return true
            }
        }
    }

    override fun onPageStarted(view: WebView, url: String?, bitmap: Bitmap?) {
        when(this.mode) {
            1 -> {
                super.onPageStarted(view, url, bitmap)
                // && binds tighter than ||, so this reads as (non-null and contains profile) or
                // about:blank.
                if (url != null && url.contains("profile") || url == "about:blank")
                    (this.activity as PWAActivity).getViewModel().setLoading(true)

                if (url != null && url.contains("dashboard"))
                    (this.activity as PWAActivity).getViewModel()


                if (url != null && url.contains("conversationId")) {
                    // The conversationId query parameter, wherever it stands, so
                    // ...?x=1&conversationId=abc gives abc. createNotification compares this value
                    // to drop pushes for that conversation.
                    BriteraApplication.baseUrl = Uri.parse(url).getQueryParameter("conversationId")
                }

            }
            2 -> {
                super.onPageStarted(view, url, bitmap)
                if (url != null && url.contains("profile") || url == "about:blank")
                    (this.activity as WebpageActivity).getViewModel().setLoading(true)
            }else ->{
               super.onPageStarted(view, url, bitmap)
            }
        }

    }

    override fun onPageFinished(view: WebView, url: String?) {
        when(this.mode) {
            1 -> {
                super.onPageFinished(view, url)
                // isAuthPage follows the url the page finished on, which can differ from the one
                // checked in shouldOverrideUrlLoading.
                if (url != null) {
                    (this.activity as PWAActivity).getViewModel().isAuthPage = url.contains("auth0.com")
                }
                (this.activity as PWAActivity).getViewModel().setLoading(false)
                (this.activity as PWAActivity).getViewModel().setRefreshing(false)
            }
            2 -> {
                super.onPageFinished(view, url)
                (this.activity as WebpageActivity).getViewModel().setLoading(false)
                (this.activity as WebpageActivity).getViewModel().setRefreshing(false)
            }else -> {
                super.onPageFinished(view, url)
            }
        }
    }

    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        when(this.mode) {
            0 -> {
                // The crashed WebView is detached and destroyed, and its replacement is stored in
                // the activity's c before setup, so later reads of c see the new one.
                val parent = view.parent as ViewGroup
                parent.removeView(view)
                view.destroy()

                // Create a new WebView and replace the old one
                val newWebView = WebView(view.context).also {
                    (this.activity as WebViewFallbackActivity).c = it
                }

                // Ensure the new WebView uses this client
                newWebView.webViewClient = this

                // Apply the required WebView settings
                (this.activity as WebViewFallbackActivity).c.settings.apply {
                    javaScriptEnabled = true
                    domStorageEnabled = true
                    databaseEnabled = true
                    mediaPlaybackRequiresUserGesture = false
                }

                // addView without an index appends the new WebView as the parent's last child.
                parent.addView((this.activity as WebViewFallbackActivity).c)

                Toast.makeText(view.context, "Recovering from crash", Toast.LENGTH_LONG).show()

                // Reload the WebView to recover from the crash
                (this.activity as WebViewFallbackActivity).c.loadUrl((this.activity as WebViewFallbackActivity).a.toString())
                // Returning true tells the system the renderer loss was handled so the app is not
                // killed; other modes return the default false, which ends the app.
                return true
            }
            else -> {
                return super.onRenderProcessGone(view, detail)
            }
        }
    }

    /**
     * Unlike onPageStarted, this also clears baseUrl when the new url has no conversationId, so
     * pushes for a conversation that was left are shown again; a null url leaves it unchanged.
     */
    override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
        when(this.mode) {
            1 -> {
                if (url != null) {
                    if (url.contains("conversationId")) {
                        BriteraApplication.baseUrl = Uri.parse(url).getQueryParameter("conversationId")
                    } else {
                        BriteraApplication.baseUrl = null
                    }
                }
                super.doUpdateVisitedHistory(view, url, isReload)
            }
            else -> {
                super.doUpdateVisitedHistory(view, url, isReload)
            }
        }
    }

    companion object {
        // Whether two URIs have the same origin.
        fun isSameOrigin(uri1: Uri, uri2: Uri): Boolean {
            return (uri1.scheme!!.equals(uri2.scheme, ignoreCase = true)
                    && uri1.host!!.equals(uri2.host, ignoreCase = true)
                    && uri1.port == uri2.port)
        }
    }

}
