/*
 * Binds AnotherChildView's four view fields to the views in its inflated layout and clears them on
 * unbind. It installs no listeners; AnotherChildView sets those itself in initListeners after
 * binding.
 */
package io.britera.android.patient.ui.widget;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.britera.android.patient.R;

public final class AnotherChildView_ViewBinding implements Unbinder {
    private AnotherChildView target;

    @UiThread
    public AnotherChildView_ViewBinding(AnotherChildView target) {
        // The view is both target and search root, since its layout is inflated into itself.
        this(target, target);
    }

    @UiThread
    public AnotherChildView_ViewBinding(AnotherChildView target, View source) {
        this.target = target;

        target.familyMemberFirstNameView = Utils.findRequiredViewAsType(source, R.id.family_member_first_name, "field 'familyMemberFirstNameView'", EditText.class);
        // Kept as a plain View because only its click listener is used.
        target.deleteButtonView = Utils.findRequiredView(source, R.id.family_member_delete_button, "field 'deleteButtonView'");
        target.familyMemberLastNameView = Utils.findRequiredViewAsType(source, R.id.family_member_last_name, "field 'familyMemberLastNameView'", EditText.class);
        target.familyMemberDateOfBirthView = Utils.findRequiredViewAsType(source, R.id.family_member_date_of_birth, "field 'familyMemberDateOfBirthView'", EditText.class);
    }

    @Override
    public void unbind() {
        AnotherChildView target = this.target;
        // A second unbind fails here because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.familyMemberFirstNameView = null;
        target.deleteButtonView = null;
        target.familyMemberLastNameView = null;
        target.familyMemberDateOfBirthView = null;
    }
}
