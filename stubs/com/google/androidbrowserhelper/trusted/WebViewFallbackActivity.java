// Stand-in for Android Browser Helper's WebViewFallbackActivity
// (com.google.androidbrowserhelper.trusted, not served here): an Activity that shows the URL of its
// Intent's data in a WebView. Its fields keep the one-letter names the app code
// (web/client/AppWebViewClient.kt) reads them by.
package com.google.androidbrowserhelper.trusted;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class WebViewFallbackActivity extends Activity {

    /**
     * The launch URL: the data of the Intent that started the activity.
     */
    public Uri a;

    /**
     * The status bar color.
     */
    public int b;

    /**
     * The WebView that shows the page.
     */
    public WebView c;

    /**
     * Further origins that open inside the WebView.
     */
    public List<Uri> d = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a = getIntent().getData();
        c = new WebView(this);
        setContentView(c);
        if (a != null) {
            c.loadUrl(a.toString());
        }
    }
}
