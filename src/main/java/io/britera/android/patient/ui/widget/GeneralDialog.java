/*
 * Shows a title-less dialog with a title, a message and one button from the dialog_general layout.
 * The texts come from the four-argument constructor and the button listener from
 * setOnClickButtonListener. onCreate copies them into the views when the dialog is first created,
 * so both must be in place before it is first shown.
 */
package io.britera.android.patient.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import io.britera.android.patient.R;

public class GeneralDialog extends Dialog {

    private View.OnClickListener listener;
    private String title, content, buttonText;

    /**
     * Leaves title, content and buttonText null, and nothing in this class sets them later.
     */
    public GeneralDialog(@NonNull Context context) {
        super(context);
    }

    public GeneralDialog(@NonNull Context context, @NonNull String title, @NonNull String content, @NonNull String buttonText) {
        super(context);
        this.title = title;
        this.content = content;
        this.buttonText = buttonText;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_general);

        TextView titleTextView = (TextView) findViewById(R.id.DialogTitleView);
        titleTextView.setText(title);

        TextView contentTextView = (TextView) findViewById(R.id.DialogContentView);
        contentTextView.setText(content);

        Button button = (Button) findViewById(R.id.DialogButton);
        button.setText(buttonText);
        // The listener is read only here. The dialog closes on a button click only if that
        // listener dismisses it.
        button.setOnClickListener(listener);

        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        if (getWindow() != null) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnClickButtonListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
