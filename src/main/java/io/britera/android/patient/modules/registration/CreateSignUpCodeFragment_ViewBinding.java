/*
 * Connects CreateSignUpCodeFragment to its inflated layout. It looks up the code EditText into
 * codeET and makes next_btn call onNextTap. unbind undoes both, and it throws if called a second
 * time.
 */
package io.britera.android.patient.modules.registration;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.britera.android.patient.R;

public final class CreateSignUpCodeFragment_ViewBinding implements Unbinder {

    private CreateSignUpCodeFragment target;
    private View nextBtnView;

    @UiThread public CreateSignUpCodeFragment_ViewBinding(CreateSignUpCodeFragment fragment, View view) {
        target = fragment;
        // Throws if the layout lacks enrollmentCodeET or it is not an EditText.
        fragment.codeET = Utils.findRequiredViewAsType(view, R.id.enrollmentCodeET, "field 'codeET'", EditText.class);
        nextBtnView = Utils.findRequiredView(view, R.id.next_btn, "method 'onNextTap'");
        // The debouncing listener drops rapid repeat taps, so a double tap does not start two
        // lookups.
        nextBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onNextTap();
            }
        });
    }

    @Override public void unbind() {
        CreateSignUpCodeFragment t = target;
        if (null == t) throw new IllegalStateException("Bindings already cleared.");
        target = null;
        t.codeET = null;
        // The listener is removed so the button no longer holds a reference to the fragment.
        nextBtnView.setOnClickListener(null);
        nextBtnView = null;
    }
}
