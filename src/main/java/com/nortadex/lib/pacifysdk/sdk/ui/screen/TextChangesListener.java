/*
 * Adapts TextWatcher so that subclasses receive just the new text as a String on every change,
 * leaving the before and after hooks empty.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class TextChangesListener implements TextWatcher {

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Positions and counts are dropped; the full current text is passed on.
        onTextChanged(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Do nothing
    }

    protected abstract void onTextChanged(String text);
}
