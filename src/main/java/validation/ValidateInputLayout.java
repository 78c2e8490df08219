package validation;

import android.view.View;

/**
 * An input widget whose value a form validates: it reports the value, tells a listener when the
 * value (or its focus) changes, and shows the validation message it is given.
 */
public interface ValidateInputLayout {

    String getValueToValidate();

    void setOnValidationFocusChangedListener(OnValidationFocusChangedListener onValidationFocusChangedListener);

    /**
     * An empty or null message clears the shown error.
     */
    void setValidationError(String message);

    void setOnFocusChangeListener(View.OnFocusChangeListener listener);
}
