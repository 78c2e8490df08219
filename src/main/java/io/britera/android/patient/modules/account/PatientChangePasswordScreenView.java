/*
 * Change-password form with three masked fields. A tap on submit, or Enter in the confirm field,
 * validates the text and passes both the optional error message and the typed passwords to
 * PatientChangePasswordScreen.onSubmit. The screen calls clearInputFields after a successful
 * change.
 */
package io.britera.android.patient.modules.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nortadex.britera.framework.core.func.Action;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.ui.ViewBinder;
import com.wealthfront.magellan.BaseScreenView;

import io.britera.android.patient.R;
import io.britera.android.patient.model.entity.ResetPasswordRequestBody;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("ViewConstructor")
public final class PatientChangePasswordScreenView extends BaseScreenView<PatientChangePasswordScreen> {

    private final EditText currentPasswordEditText;
    private final EditText newPasswordEditText;
    private final EditText confirmNewPasswordEditText;

    public PatientChangePasswordScreenView(Context context) {
        super(context);

        inflate(context, R.layout.change_password_screen, this);

        ViewBinder viewBinder = ViewBinder.of(this);
        currentPasswordEditText = viewBinder.findView(R.id.currentPasswordEdittext);
        newPasswordEditText = viewBinder.findView(R.id.newPasswordEdittext);
        confirmNewPasswordEditText = viewBinder.findView(R.id.confirmNewPasswordEdittext);

        // PasswordTransformationMethod masks the characters shown in each of the three fields.
        currentPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmNewPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        viewBinder.onClick(R.id.submit_button, new Action() {
            @Override
            public void run() {
                onSubmitButtonClicked();
            }
        });

        // Enter or D-pad center in the confirm field submits, just like the button. Only
        // ACTION_DOWN is acted on, so a key press that also sends ACTION_UP submits once, and
        // returning true consumes the event.
        confirmNewPasswordEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                            keyCode == KeyEvent.KEYCODE_ENTER) {
                        onSubmitButtonClicked();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * PasswordData is built even when validation fails; onSubmit uses the error message to decide
     * whether to post it.
     */
    private void onSubmitButtonClicked() {
        getScreen().onSubmit(getErrorMessage(),
                new ResetPasswordRequestBody.PasswordData(
                        text(currentPasswordEditText),
                        text(newPasswordEditText),
                        text(confirmNewPasswordEditText)));
    }

    /**
     * The first failing check wins: empty current password, then empty new password, then a
     * confirmation that differs from the new password. For example, current abc, new empty and
     * confirm xyz gives Enter new password!. An empty confirmation after a non-empty new password
     * is caught as a mismatch.
     */
    private Optional<String> getErrorMessage() {
        if (text(currentPasswordEditText).isEmpty())
            return Optional.of("Enter current password!");
        if (text(newPasswordEditText).isEmpty())
            return Optional.of("Enter new password!");
        if (!text(confirmNewPasswordEditText).equals(text(newPasswordEditText)))
            return Optional.of("Password mismatch!");
        return Optional.absent();
    }

    /**
     * defaultString maps null to an empty string, so the isEmpty and equals checks above need no
     * null handling.
     */
    private static String text(TextView view) {
        return StringUtils.defaultString(view.getText().toString());
    }

    void clearInputFields() {
        currentPasswordEditText.setText("");
        newPasswordEditText.setText("");
        confirmNewPasswordEditText.setText("");
    }
}
