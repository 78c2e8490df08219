/*
 * Builds the sign-up form that collects first name, email and phone number, and gates its Next
 * button. A FieldsNotEmptyTracker reports whether all three fields hold non-blank text, and
 * per-field validators combined in a PageDataValidator decide whether the contents are acceptable;
 * together they set the button's tint and clickability. A valid Next tap passes the email to
 * BasicInfoSdkScreen.proceedNext, and the screen copies values in through bindEntity and out
 * through the three getters. The constructor order matters: views are bound before listeners and
 * validators use them.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.britera.framework.core.func.Consumer;
import com.nortadex.britera.framework.core.func.Function0;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.ui.ViewBinder;
import com.nortadex.britera.framework.core.ui.validator.EditTextFieldValidators;
import com.nortadex.britera.framework.core.ui.validator.PageDataValidator;
import com.nortadex.britera.framework.core.ui.validator.UiElementInputDataValidator;
import com.wealthfront.magellan.BaseScreenView;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public final class BasicInfoScreenView extends BaseScreenView<BasicInfoSdkScreen> {
    private Button nextButton;
    private TextView hintTextView;
    private EditText firstNameEditText;
    private EditText phoneNumberEditText;
    private EditText emailEditText;

    /**
     * Assigned in initValidators, which runs after bind has already subscribed the tracker.
     */
    private PageDataValidator pageDataValidator;

    public BasicInfoScreenView(Context context) {
        super(context);
        inflate(context, R.layout.signup_basic_info_screen, this);
        bind();
        initListeners();
        initValidators();
    }

    public void onLanguageUpdate() {
        emailEditText.setHint(
                Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.basic_info_email_hint));
        firstNameEditText.setHint(
                Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.basic_info_first_name_hint));
        phoneNumberEditText.setHint(
                Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.basic_info_phone_number_hint));
        hintTextView.setText(
                Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.basic_info_general_hint));
        nextButton.setText(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.next));
    }

    private void bind() {
        ViewBinder bind = ViewBinder.of(this);

        nextButton = bind.findView(R.id.next_from_basic_info);
        hintTextView = bind.findView(R.id.hint_text_view);
        emailEditText = bind.findView(R.id.email_edit_text);
        firstNameEditText = bind.findView(R.id.first_name_edit_text);
        phoneNumberEditText = bind.findView(R.id.phone_number_edit_text);

        // Each emission is true only when every one of the three fields is non-blank.
        new FieldsNotEmptyTracker(Arrays.asList(
                emailEditText,
                firstNameEditText,
                phoneNumberEditText
        )).trackTextChanges(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean allFilled) {
                handleTextFieldsChanges(allFilled);
            }
        });

        Sdk.getInstance().applyEditTextBackground(emailEditText, firstNameEditText, phoneNumberEditText);
        // Sets the first hints and labels; the same method runs again on each language change.
        onLanguageUpdate();
    }

    /**
     * The && reads pageDataValidator only when allFilled is true. A gray SRC filter paints the
     * button background solid gray, and a null filter restores its styled color. Example: all
     * three fields filled but an email with no valid format gives a button that is gray yet
     * clickable.
     */
    private void handleTextFieldsChanges(boolean allFilled) {
        nextButton.setClickable(allFilled);
        if (allFilled && pageDataValidator.isAllValid()) {
            nextButton.getBackground().setColorFilter(null);
        } else {
            nextButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC);
        }
    }

    private void initListeners() {
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again on tap, because the button can be clickable while the contents are
                // still invalid.
                if (pageDataValidator.isAllValid()) {
                    String email = emailEditText.getText().toString();
                    getScreen().proceedNext(email);
                }
            }
        });
    }

    private void initValidators() {
        // The first name uses only the not-blank rule, the email uses not-blank and then email
        // format, and the phone uses only the phone-format rule.
        final UiElementInputDataValidator firstNameValidator = UiElementInputDataValidator
                .of(EditTextFieldValidators.notBlankRule()).onFocusLostValidate(firstNameEditText);

        final UiElementInputDataValidator emailValidator = UiElementInputDataValidator
                .of(EditTextFieldValidators.notBlankRule(), EditTextFieldValidators.validEmailRule())
                .onFocusLostValidate(emailEditText);

        final UiElementInputDataValidator phoneNumberValidator = UiElementInputDataValidator
                .of(EditTextFieldValidators.validPhoneNumberRule())
                .onFocusLostValidate(phoneNumberEditText);

        // The checks run left to right with short-circuit, so a failing first name skips the email
        // and phone checks.
        pageDataValidator = new PageDataValidator(new Function0<Boolean>() {
            @Override
            public Boolean call() {
                return firstNameValidator.isValid(firstNameEditText)
                        && emailValidator.isValid(emailEditText)
                        && phoneNumberValidator.isValid(phoneNumberEditText);
            }
        });
    }

    void bindEntity(SignUpDataScrap signUpDataScrap) {
        // Setting the text fires text-change events, so the tracker and the button state follow
        // the bound data.
        emailEditText.setText(signUpDataScrap.getEmail());
        firstNameEditText.setText(signUpDataScrap.getFirstName());
        phoneNumberEditText.setText(signUpDataScrap.getPhoneNumber());
    }

    void applyStyles(BriteraAppearance briteraAppearance) {
        setBackgroundColor(briteraAppearance.getBackgroundColor().toPackedInt());
        hintTextView.setTextColor(briteraAppearance.getTextColor().toPackedInt());
        nextButton.setTextColor(briteraAppearance.getButtonTitleColor().toPackedInt());
        // The cast needs the layout to give the button a GradientDrawable background; any other
        // drawable throws ClassCastException here.
        GradientDrawable background = (GradientDrawable) nextButton.getBackground();
        background.setColor(briteraAppearance.getButtonBackgroundColor().toPackedInt());
    }

    /**
     * Each getter returns the field's current text as a String, never null.
     */
    String getFirstName() {
        return StringUtils.defaultString(firstNameEditText.getText().toString());
    }

    String getEmail() {
        return StringUtils.defaultString(emailEditText.getText().toString());
    }

    String getPhoneNumber() {
        return StringUtils.defaultString(phoneNumberEditText.getText().toString());
    }
}
