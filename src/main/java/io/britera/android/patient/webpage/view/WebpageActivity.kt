/*
 * Creates one WebView in onCreate and hands it to a Compose screen, which places it inside a
 * SwipeRefreshLayout below a top bar with a close button. The loading and refreshing flags live in
 * WebpageViewModel. The screen collects them: it shows a full-screen spinner over the page while
 * loading and drives the swipe indicator while refreshing. getViewModel and getWebView give both
 * objects to other code that holds the activity.
 */
package io.britera.android.patient.webpage.view

import android.os.Bundle
import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import web.client.AppWebViewClient

/**
 * Shows a page outside the PWA (extra "url_key") in its own WebView, with pull to refresh and a
 * close button. Links are routed by AppWebViewClient mode 2 (tel and mailto go to other apps).
 */
class WebpageActivity : AppCompatActivity() {

    private val pageViewModel: WebpageViewModel by viewModels()
    /**
     * Set in onCreate. Calling getWebView before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A new WebView is made on every onCreate, and savedInstanceState is not used. A recreated
        // activity therefore reloads the page from "url_key" and starts with fresh history.
        webView = WebView(this)
        // WebView turns off JavaScript and DOM storage by default. Pages that use scripts or
        // localStorage need both turned on here.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = AppWebViewClient(this, 2)

        setContent { WebpageScreen() }

        // Without the extra, about:blank loads, which gives an empty page.
        webView.loadUrl(intent.getStringExtra("url_key") ?: "about:blank")
    }

    fun getViewModel() = pageViewModel

    fun getWebView() = webView

    @OptIn(ExperimentalMaterial3Api::class)
    @androidx.compose.runtime.Composable
    private fun WebpageScreen() {
        val loading by pageViewModel.isLoading.collectAsState()
        val refreshing by pageViewModel.isRefreshing.collectAsState()
        // remember keeps one SwipeRefreshLayout across recompositions. The AndroidView factory
        // runs once and adds the WebView to it. A second addView of the same WebView would throw,
        // because a view can have only one parent.
        val swipe = remember { SwipeRefreshLayout(this) }
        Column(Modifier.fillMaxSize().background(Color.White)) {
            // The bar is 52dp tall. The close button just finishes the activity and sets no
            // result.
            CenterAlignedTopAppBar(
                title = {},
                modifier = Modifier.height(52.dp),
                navigationIcon = {
                    IconButton(onClick = { finish() }) {
                        Icon(Icons.Filled.Close, contentDescription = "Close")
                    }
                },
            )
            Box(Modifier.fillMaxSize()) {
                // update runs after the view is created and again whenever the collected
                // refreshing value changes. It copies that flag into the SwipeRefreshLayout, so
                // the indicator follows the view model.
                AndroidView(
                    factory = {
                        swipe.apply {
                            addView(webView)
                            // A pull sets refreshing to true and then reloads the page. Nothing in
                            // this class sets it back to false; that is left to whatever calls
                            // setRefreshing(false).
                            setOnRefreshListener {
                                pageViewModel.setRefreshing(true)
                                webView.reload()
                            }
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                    update = { it.isRefreshing = refreshing },
                )
                // This layer is drawn after the AndroidView in the same Box. While loading is
                // true, its white background with the spinner covers the whole page.
                if (loading) {
                    Box(
                        Modifier.fillMaxSize().background(Color.White),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator()
                    }
                }
            }
        }
    }
}
