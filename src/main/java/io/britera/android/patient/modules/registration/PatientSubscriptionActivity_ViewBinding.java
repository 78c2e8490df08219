/*
 * Connects PatientSubscriptionActivity to its layout by looking up the toolbar and its title view
 * into the activity's fields. The one-argument constructor searches the window's decor view, so it
 * needs setContentView to have run first. unbind clears both fields and throws if it is called
 * again.
 */
package io.britera.android.patient.modules.registration;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.britera.android.patient.R;

public final class PatientSubscriptionActivity_ViewBinding implements Unbinder {

    private PatientSubscriptionActivity target;

    @UiThread
    public PatientSubscriptionActivity_ViewBinding(PatientSubscriptionActivity activity) {
        // Using the decor view as the root searches the activity's whole content.
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public PatientSubscriptionActivity_ViewBinding(PatientSubscriptionActivity activity, View view) {
        target = activity;
        // Throws if the id is missing or the view is not a Toolbar.
        activity.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        activity.toolbarTitle = Utils.findRequiredViewAsType(view, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        PatientSubscriptionActivity t = target;
        // target is null after the first unbind, so a second call fails here.
        if (null == t) throw new IllegalStateException("Bindings already cleared.");

        target = null;
        t.toolbar = null;
        t.toolbarTitle = null;
    }
}
