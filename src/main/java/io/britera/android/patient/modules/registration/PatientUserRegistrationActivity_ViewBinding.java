/*
 * Binds the registration activity's toolbar and title views by id from its window's decor view,
 * throwing if either is missing or of the wrong type. unbind clears both fields and may run only
 * once; a second call throws because the stored target is already null.
 */
package io.britera.android.patient.modules.registration;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.britera.android.patient.R;

public final class PatientUserRegistrationActivity_ViewBinding implements Unbinder {
    private PatientUserRegistrationActivity target;

    @UiThread
    public PatientUserRegistrationActivity_ViewBinding(PatientUserRegistrationActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PatientUserRegistrationActivity_ViewBinding(PatientUserRegistrationActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        PatientUserRegistrationActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.toolbarTitle = null;
    }
}
