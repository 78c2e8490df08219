package validation;

/**
 * Told when an input's value or focus changes, so the input can be validated again.
 */
public interface OnValidationFocusChangedListener {

    void onValidationFocusChanged(ValidateInputLayout validateInputLayout);
}
