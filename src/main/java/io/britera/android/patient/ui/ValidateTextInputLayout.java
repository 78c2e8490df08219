/*
 * Extends the Material text input layout so it fits the ValidateInputLayout contract used by form
 * validation. The constructor restyles the built-in error text: no error icon, a custom style,
 * right-aligned. Validation reads the trimmed edit text, and every text edit notifies the
 * validation listener. Focus listeners set on the layout are also placed on the inner edit text,
 * and that edit text's earlier listener keeps running. Errors are shown through the standard
 * setError.
 */
package io.britera.android.patient.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

import io.britera.android.patient.R;

import java.util.Objects;

import validation.OnValidationFocusChangedListener;
import validation.ValidateInputLayout;

public class ValidateTextInputLayout extends TextInputLayout implements ValidateInputLayout {

    public ValidateTextInputLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);

        setupErrorView();
    }

    private void setupErrorView() {
        setErrorIconDrawable(null);
        setErrorTextAppearance(R.style.error_text);
        // The lookup result is used without a null check, so the error TextView must already exist
        // once setErrorTextAppearance has run.
        TextView errorView = findViewById(R.id.textinput_error);
        errorView.setGravity(Gravity.RIGHT);

        // The params copy the error view's own size. The negative right margin of 40 pixels goes
        // on the error view's grandparent container, which stretches the whole error row past the
        // right edge.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(errorView.getLayoutParams());
        params.setMargins(0,0,-40,0);
        LinearLayout linearLayout = (LinearLayout) errorView.getParent().getParent();
        linearLayout.setLayoutParams(params);
    }

    private static void forwardFocusChange(View.OnFocusChangeListener listener,
                                           View view,
                                           @Nullable View.OnFocusChangeListener previousEditTextListener,
                                           @Nullable View editText,
                                           boolean hasFocus) {
        // Report the focus change as coming from this layout, then let the edit text's previous listener run.
        listener.onFocusChange(view, hasFocus);
        // This is null when the edit text had no listener before this layout wrapped it.
        if (previousEditTextListener != null) {
            previousEditTextListener.onFocusChange(editText, hasFocus);
        }
    }

    @Override
    public void setOnValidationFocusChangedListener(OnValidationFocusChangedListener onValidationFocusChangedListener) {
        ValidateTextInputLayout instance = this;

        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires after every edit, including programmatic setText, so validation runs
                // on each change rather than on focus loss.
                onValidationFocusChangedListener.onValidationFocusChanged(instance);
            }
        };

        // getEditText returns null when no EditText child is present, and this call then throws
        // NullPointerException, so the listener must be set after the edit text is added.
        getEditText().addTextChangedListener(textWatcher);
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        // The layout keeps the listener as well, so it still gets focus events for itself.
        super.setOnFocusChangeListener(listener);

        @Nullable
        View editText = getEditText();

        if (editText != null) {
            // Keep the previous listener so that its behaviour still runs.
            @Nullable
            View.OnFocusChangeListener previousEditTextListener =
                    editText.getOnFocusChangeListener();

            ValidateTextInputLayout instance = this;

            // Calling this twice wraps the earlier wrapper, so both listeners still run.
            editText.setOnFocusChangeListener((view, hasFocus) -> ValidateTextInputLayout.forwardFocusChange(listener, instance, previousEditTextListener, view, hasFocus));
        }
    }

    @Override
    public String getValueToValidate() {
        @Nullable
        EditText inEdit = getEditText();
        // Leading and trailing whitespace is removed, so "  " validates as an empty string.
        return Objects.requireNonNull(inEdit).getText().toString().trim();
    }

    @Override
    public void setValidationError(String message) {
        setError(message);
    }
}
