/*
 * Wraps a checkbox so it can take part in form validation through the ValidateInputLayout
 * interface. The checkbox must be the first child of a LinearLayout that is itself this layout's
 * first child, and getCheckbox looks it up there on every call. Validation reads "true" or
 * "false". Checked changes, not focus changes, notify the listener, and setValidationError adds a
 * right-aligned error text and swaps the checkbox image.
 */
package io.britera.android.patient.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.britera.android.patient.R;

import java.util.Objects;

import validation.OnValidationFocusChangedListener;
import validation.ValidateInputLayout;

public class ValidateCheckboxInputLayout extends LinearLayout implements ValidateInputLayout {

    private TextView errorView;

    public ValidateCheckboxInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private CheckBox getCheckbox() {
        LinearLayout child = getChildAt(0) instanceof LinearLayout ? (LinearLayout) getChildAt(0) : null;
        // When the nesting does not match, requireNonNull(null) throws a NullPointerException, so
        // callers fail at once instead of receiving null.
        return child != null && child.getChildAt(0) instanceof CheckBox ? (CheckBox) child.getChildAt(0) : Objects.requireNonNull(null);
    }

    @Override
    public String getValueToValidate() {
        // String.valueOf on a boolean yields "true" or "false", never null.
        return Objects.requireNonNull(String.valueOf(getCheckbox().isChecked()));
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        // Focus changes are ignored; validation is triggered by checked changes instead
    }

    /**
     * Only the layout is passed on; the checkbox and its new state fit the listener shape but are
     * not used.
     */
    private static void notifyCheckedChanged(OnValidationFocusChangedListener onValidationFocusChangedListener, ValidateInputLayout validateInputLayout, CompoundButton view, boolean hasFocus) {
        onValidationFocusChangedListener.onValidationFocusChanged(validateInputLayout);
    }

    @Override
    public void setOnValidationFocusChangedListener(OnValidationFocusChangedListener onValidationFocusChangedListener) {
        ValidateCheckboxInputLayout instance = this;

        // This replaces any checked-change listener the checkbox already had.
        getCheckbox().setOnCheckedChangeListener((checkbox, isChecked) -> ValidateCheckboxInputLayout.notifyCheckedChanged(onValidationFocusChangedListener, instance, checkbox, isChecked));
    }

    @Override
    public void setValidationError(String message) {

        // The error view is built on the first call only and is appended after the existing
        // children.
        if (errorView == null) {
            errorView = new TextView(getContext());
            errorView.setId(R.id.text_input_error);
            errorView.setTextAppearance(getContext(), R.style.error_text);
            errorView.setGravity(Gravity.RIGHT);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // The right margin of 43 is in pixels, not dp.
            params.setMargins(0, 0, 43, 0);
            errorView.setLayoutParams(params);
            addView(errorView);
        }

        CheckBox checkbox = getCheckbox();

        if (!TextUtils.isEmpty(message)) {
            errorView.setText(message);
            errorView.setVisibility(View.VISIBLE);
            checkbox.setButtonDrawable(R.drawable.checkbox_error);
        } else {
            errorView.setVisibility(View.GONE);
            errorView = null;
            checkbox.setButtonDrawable(R.drawable.checkbox_checked);
        }
    }
}
