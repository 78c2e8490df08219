/*
 * Builds the view for an AndroidView-style factory. It attaches a refresh listener that runs
 * onRefresh, places the given WebView inside the given SwipeRefreshLayout, and returns the layout.
 * The context argument is not used, since both views are created elsewhere.
 */
package io.britera.android.patient.pwa.view

import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class SwipeRefreshWebViewFactory(
    private val refreshLayout: SwipeRefreshLayout,
    private val webView: WebView,
    private val onRefresh: () -> Unit
) : (Context) -> View {

    override fun invoke(context: Context): View {
        // The SwipeRefreshLayout will be the content view
        val refreshLayout = refreshLayout
        // With a function target, NavigationResultListener only invokes onRefresh when the user
        // swipes; its activity result path is never reached here.
        refreshLayout.setOnRefreshListener(
            NavigationResultListener(
                target = onRefresh
            )
        )

        // The WebView is set as the child of SwipeRefreshLayout
        webView.apply {
            // These parameters make the WebView fill the refresh layout in both directions.
            val contentLayoutParams =
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                ).apply {
                    addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                }

            refreshLayout.addView(webView, contentLayoutParams)
        }

        return refreshLayout
    }
}
