/*
 * Connects TellUsAboutYourChildFragment to its inflated layout. The constructor looks up each view
 * by id, assigns it to the matching fragment field, and wires the add-another-child and next
 * buttons to the fragment's handlers. unbind undoes all of this and may run only once per binding.
 */
package io.britera.android.patient.modules.registration;

import androidx.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.britera.android.patient.R;

public final class TellUsAboutYourChildFragment_ViewBinding implements Unbinder {
    private TellUsAboutYourChildFragment target;

    /**
     * Kept so unbind can remove the click listener from the add-another-child button.
     */
    private View view2131296287;

    /**
     * Kept so unbind can remove the click listener from the next button.
     */
    private View view2131296493;

    @UiThread
    public TellUsAboutYourChildFragment_ViewBinding(final TellUsAboutYourChildFragment target,
                                                    View source) {
        this.target = target;

        // The description string names the field or method in the error raised when a required
        // view is missing.
        target.layout = Utils.findRequiredViewAsType(source, R.id.tell_us_layout, "field 'layout'",
                ViewGroup.class);
        target.dobET = Utils.findRequiredViewAsType(source, R.id.dobET, "field 'dobET'",
                EditText.class);
        target.firstNameET = Utils.findRequiredViewAsType(source, R.id.firstNameET, "field 'firstNameET'",
                EditText.class);
        target.lastNameET = Utils.findRequiredViewAsType(source, R.id.lastNameET, "field 'lastNameET'",
                EditText.class);
        target.childrenLayout = Utils.findRequiredViewAsType(source, R.id.children_layout, "field 'childrenLayout'",
                LinearLayout.class);
        view2131296287 =
                Utils.findRequiredView(source, R.id.add_another_child, "method 'onAddAnotherChild'");
        // A debouncing listener, so rapid repeated taps reach the handler only once.
        view2131296287.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddAnotherChild();
            }
        });
        view2131296493 =
                Utils.findRequiredView(source, R.id.next_btn, "method 'onHandleNextClick'");
        view2131296493.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onHandleNextClick();
            }
        });
    }

    @Override
    public void unbind() {
        TellUsAboutYourChildFragment target = this.target;
        // The target is captured and cleared before anything else, so a second unbind call fails
        // with this exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields and listeners stops the fragment and the buttons from keeping
        // references to each other after the binding ends.
        target.layout = null;
        target.dobET = null;
        target.firstNameET = null;
        target.lastNameET = null;
        target.childrenLayout = null;

        view2131296287.setOnClickListener(null);
        view2131296287 = null;
        view2131296493.setOnClickListener(null);
        view2131296493 = null;
    }
}
