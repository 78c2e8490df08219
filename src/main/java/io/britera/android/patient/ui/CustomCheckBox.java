/*
 * A checkbox that swaps its button image each time setChecked runs, showing the checked or
 * unchecked drawable to match the new state.
 */
package io.britera.android.patient.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import io.britera.android.patient.R;

@SuppressLint("AppCompatCustomView")
public class CustomCheckBox extends CheckBox {

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // The state is set before the drawable, so the image follows the value just stored.
        super.setChecked(checked);

        if (checked) {
            setButtonDrawable(R.drawable.checkbox_checked);
        } else {
            setButtonDrawable(R.drawable.checkbox_unchecked);
        }
    }
}
