/*
 * Callback for the webpage screen chosen by kind: kind 0 reloads the page, other kinds finish the
 * activity, and both return p_2.a.
 */
package io.britera.android.patient.webpage.view;

import j2.p_2;
import t2.a_2;

public final class WebpageAction implements a_2 {
    public final int kind;
    public final WebpageActivity activity;

    public WebpageAction(WebpageActivity webpageActivity, int kind) {
        this.kind = kind;
        this.activity = webpageActivity;
    }

    // kind 0 reloads the page, any other kind closes the activity
    @Override
    public final Object invoke() {
        WebpageActivity activity = this.activity;
        Object result;
        switch(this.kind) {
            case 0: {
                int stable = WebpageActivity.$stable;
                // Loading is set to true before reload is called, so the view model reports
                // loading from the moment the reload starts.
                activity.getViewModel().setLoading(true);
                activity.getWebView().reload();
                result = p_2.a;
                break;
            }
            default: {
                activity.finish();
                result = p_2.a;
            }
        }
        return result;
    }
}
