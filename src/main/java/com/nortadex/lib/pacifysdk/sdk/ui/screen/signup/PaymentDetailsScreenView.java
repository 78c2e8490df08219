/*
 * Android view for the sign-up payment step. It inflates the payment layout, binds the card, name
 * and postal-code fields and the price labels, and reports user actions back to its
 * PaymentDetailsSdkScreen through getScreen(). Whether the SDK currency is CAD decides three
 * things: which fields and labels are shown, which fields gate the submit button, and which
 * validators make up the page check. The screen fills the fields and plan price with bindEntity
 * and themes the view with applyStyles. When the view calls requestTaxRate, the screen answers
 * through applyTaxValue. In the constructor, bind must run first because listeners, validators and
 * localization all use the fields it assigns.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.lib.pacifysdk.sdk.entity.CreditCardInfo;
import com.nortadex.britera.framework.core.DateUtils;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.Currency;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.model.promocode.RegCode;
import com.nortadex.britera.framework.core.model.promocode.SubscriptionPlan;
import com.nortadex.britera.framework.core.ui.DatePickerDialog;
import com.nortadex.britera.framework.core.ui.ViewBinder;
import com.nortadex.britera.framework.core.ui.validator.EditTextFieldValidators;
import com.nortadex.britera.framework.core.ui.validator.PageDataValidator;
import com.nortadex.britera.framework.core.ui.validator.UiElementInputDataValidator;
import com.wealthfront.magellan.BaseScreenView;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Payment form view; the price shown and the fields required both depend on the SDK currency.
 */
public final class PaymentDetailsScreenView extends BaseScreenView<PaymentDetailsSdkScreen> {

    private Button submitButton;
    private EditText cardNumberEditText;
    private EditText expirationDateEditText;
    private EditText cvvEditText;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText postalCodeEditText;
    private TextView orderTotalValueLabel;
    private TextView orderTotalTitleLabel;
    private TextView orderPlanValueLabel;
    private TextView orderPlanTitleLabel;
    private TextView taxValueLabel;
    private TextView taxTitleLabel;


    /**
     * Combines the per-field validators; both the submit click and the submit button tint consult
     * it.
     */
    private PageDataValidator pageDataValidator;
    /**
     * Kept as a field because the date field is not validated with onFocusLostValidate. It is run
     * by hand from the focus listener in applyStyles and from the date picker's cancel callback.
     */
    private UiElementInputDataValidator<EditText> expirationDateValidator;

    public PaymentDetailsScreenView(Context context) {
        super(context);

        inflate(context, R.layout.signup_payment_details_screen, this);

        bind();
        initListeners();
        initValidators();
        localizeUI();
    }

    public void onLanguageUpdate() {
        localizeUI();
    }

    /**
     * A blank field yields tomorrow (now plus one day), so the date picker always has an initial
     * date. Any other text is parsed by DateUtils.
     */
    public Date getCreditCardExpirationDate() {
        String expirationDateString = expirationDateEditText.getText().toString();

        return StringUtils.isBlank(expirationDateString)
                ? DateUtils.plusOneDay(DateUtils.nowTime())
                : DateUtils.getCreditCardExpirationDate(expirationDateString);
    }

    String getCreditCardNumber() {
        return cardNumberEditText.getText().toString();
    }

    String getCreditCardCvv() {
        return cvvEditText.getText().toString();
    }

    String getFirstName() {
        return firstNameEditText.getText().toString();
    }

    String getLastName() {
        return lastNameEditText.getText().toString();
    }

    /**
     * Outside CAD the postal code field is hidden, so a fixed value is returned instead of the
     * field's text.
     */
    String getPostalCode() {
        return isCACurrency() ? postalCodeEditText.getText().toString() : "12345";
    }

    /**
     * Restores earlier input. Card fields are filled only when card info is present. Names come
     * from the payment entity if there is one, otherwise from the sign-up data itself. The plan
     * price goes to the plan label in CAD and to the total label otherwise.
     */
    void bindEntity(SignUpDataScrap signUpDataScrap) {
        Optional<SignUpDataScrap.PaymentEntity> paymentEntityOptional = signUpDataScrap.getPaymentEntity();
        Optional<SubscriptionPlan> subscriptionPlanOptional = signUpDataScrap.getSubscriptionPlan();

        if (paymentEntityOptional.isPresent()) {
            SignUpDataScrap.PaymentEntity paymentEntity = paymentEntityOptional.get();

            if (paymentEntity.getCreditCardInfo().isPresent()) {
                CreditCardInfo creditCardInfo = paymentEntity.getCreditCardInfo().get();

                cardNumberEditText.setText(creditCardInfo.getCreditCardNumber());
                expirationDateEditText.setText(formattedExpirationDate(creditCardInfo.getCreditCardExpirationDate()));
                cvvEditText.setText(creditCardInfo.getCreditCardCvv());
                postalCodeEditText.setText(creditCardInfo.getZipCode());
            }

            firstNameEditText.setText(paymentEntity.getFirstName());
            lastNameEditText.setText(paymentEntity.getLastName());
        } else {
            firstNameEditText.setText(signUpDataScrap.getFirstName());
            lastNameEditText.setText(signUpDataScrap.getLastName());
        }

        if (subscriptionPlanOptional.isPresent()) {
            Optional<RegCode> appliedRegCodeOptional = signUpDataScrap.getRegCode();

            // Calls get() on the reg code Optional, so a reg code must be present whenever
            // isApplyDiscount is true.
            if (signUpDataScrap.isApplyDiscount()) {
                getInitialViewToPriceSet().setText(formatTotalPrice(subscriptionPlanOptional.get().getCurrency(),
                        appliedRegCodeOptional.get().applyDiscount(subscriptionPlanOptional.get().getPriceInDollars())));

            } else {
                getInitialViewToPriceSet().setText(formatTotalPrice(
                        subscriptionPlanOptional.get().getCurrency(), subscriptionPlanOptional.get().getPriceInDollars()));
            }
        }
        // In CAD, the total and tax labels are reset to the default value until a tax rate
        // arrives. Outside CAD this does nothing, so the total set just above stays.
        clearPriceTaxValues();
    }

    private void clearPriceTaxValues() {
        if (isCACurrency()) {
            orderTotalValueLabel.setText(R.string.default_price_value);
            taxValueLabel.setText(R.string.default_price_value);
        }
    }

    /**
     * In CAD the total is only known after tax, so the untaxed price goes to the plan line;
     * otherwise it is the order total.
     */
    private TextView getInitialViewToPriceSet() {
        return isCACurrency() ? orderPlanValueLabel : orderTotalValueLabel;
    }

    void applyStyles(final BriteraAppearance briteraAppearance) {
        setBackgroundColor(briteraAppearance.getBackgroundColor().toPackedInt());
        orderPlanTitleLabel.setTextColor(briteraAppearance.getTextColor().toPackedInt());
        orderPlanValueLabel.setTextColor(briteraAppearance.getTextColor().toPackedInt());
        taxTitleLabel.setTextColor(briteraAppearance.getTextColor().toPackedInt());
        taxValueLabel.setTextColor(briteraAppearance.getTextColor().toPackedInt());
        orderTotalTitleLabel.setTextColor(briteraAppearance.getTextColor().toPackedInt());
        orderTotalValueLabel.setTextColor(briteraAppearance.getTextColor().toPackedInt());
        submitButton.setTextColor(briteraAppearance.getButtonTitleColor().toPackedInt());

        // Assumes the button background is a GradientDrawable; any other drawable type throws
        // ClassCastException here.
        GradientDrawable bg = (GradientDrawable) submitButton.getBackground();
        bg.setColor(briteraAppearance.getButtonBackgroundColor().toPackedInt());

        // Registered here rather than in initListeners because the picker dialog needs the
        // appearance passed to this method.
        expirationDateEditText.setOnClickListener(view -> {
            pickCreditCardExpirationDate(briteraAppearance);
        });

        // Gaining focus opens the picker with the keyboard hidden, so the date is never typed.
        // Losing focus validates whatever date text is present.
        expirationDateEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                getScreen().hideSoftKeyboard();
                pickCreditCardExpirationDate(briteraAppearance);
            } else {
                expirationDateValidator.performValidation(expirationDateEditText);
            }
        });
    }

    private void bind() {
        ViewBinder binder = ViewBinder.of(this);
        submitButton = binder.findView(R.id.submit);
        cardNumberEditText = binder.findView(R.id.card_number_edit_text);
        expirationDateEditText = binder.findView(R.id.expiration_date_edit_text);
        cvvEditText = binder.findView(R.id.cvv_edit_text);
        firstNameEditText = binder.findView(R.id.first_name_edit_text);
        lastNameEditText = binder.findView(R.id.last_name_edit_text);
        postalCodeEditText = binder.findView(R.id.postal_code_edit_text);
        orderPlanValueLabel = binder.findView(R.id.order_plan_value);
        orderPlanTitleLabel = binder.findView(R.id.order_plan_label);
        taxValueLabel = binder.findView(R.id.tax_value);
        taxTitleLabel = binder.findView(R.id.tax_label);
        orderTotalValueLabel = binder.findView(R.id.order_total_value);
        orderTotalTitleLabel = binder.findView(R.id.order_total_label);

        // The currency check picks between two layouts. CA keeps the postal code, plan and tax
        // rows; US hides them.
        if (isCACurrency()) {
            applyCABinding();
        } else {
            applyUSBinding();
        }

    }

    boolean isCACurrency() {
        return Sdk.getInstance().getCurrency().equals(Currency.CAD);
    }

    /**
     * Six fields are tracked, including the postal code; all must be non-empty before the submit
     * button becomes clickable.
     */
    private void applyCABinding() {
        new FieldsNotEmptyTracker(
                Arrays.asList(cardNumberEditText, expirationDateEditText, cvvEditText, firstNameEditText, lastNameEditText, postalCodeEditText))
                .trackTextChanges(this::handleTextFieldsChanges);

        Sdk.getInstance().applyEditTextBackground(cardNumberEditText, expirationDateEditText, cvvEditText,
                firstNameEditText, lastNameEditText, postalCodeEditText);
    }

    /**
     * Tracks only five fields because the postal code, plan and tax views are hidden in this
     * layout.
     */
    private void applyUSBinding() {
        orderPlanValueLabel.setVisibility(GONE);
        orderPlanTitleLabel.setVisibility(GONE);
        taxValueLabel.setVisibility(GONE);
        taxTitleLabel.setVisibility(GONE);
        postalCodeEditText.setVisibility(GONE);

        new FieldsNotEmptyTracker(
                Arrays.asList(cardNumberEditText, expirationDateEditText, cvvEditText, firstNameEditText, lastNameEditText))
                .trackTextChanges(this::handleTextFieldsChanges);

        Sdk.getInstance().applyEditTextBackground(cardNumberEditText, expirationDateEditText, cvvEditText,
                firstNameEditText, lastNameEditText);
    }

    /**
     * Runs again from onLanguageUpdate. The postal code hint is set even when the field is hidden,
     * so a later language change needs no currency check.
     */
    private void localizeUI() {
        cardNumberEditText.setHint(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.payment_card_number_hint));
        expirationDateEditText.setHint(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.payment_expiration_date_hint));
        cvvEditText.setHint(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.payment_cvv_hint));
        firstNameEditText.setHint(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.payment_first_name_hint));
        lastNameEditText.setHint(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.payment_last_name_hint));
        postalCodeEditText.setHint(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.payment_postal_code));
        submitButton.setText(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.payment_submit_button_title));

        orderPlanTitleLabel.setText(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.plan_price_label));
        taxTitleLabel.setText(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.tax_label));
        orderTotalTitleLabel.setText(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.order_total));
    }

    /**
     * allFilled comes from the tracker. The button is clickable whenever every tracked field is
     * non-empty, but it only loses its grey tint when the page also validates. A filled but
     * invalid form is therefore clickable yet grey, and the click handler rechecks validity.
     */
    private void handleTextFieldsChanges(boolean allFilled) {
        submitButton.setClickable(allFilled);

        if (allFilled && pageDataValidator.isAllValid()) {
            submitButton.getBackground().setColorFilter(null);
        } else {
            // With SRC mode the gray filter replaces the drawable's own colors entirely.
            submitButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC);
        }
    }

    private void initListeners() {
        submitButton.setOnClickListener(v -> {
            if (pageDataValidator.isAllValid()) {
                getScreen().proceedNext();
            }
        });
        // Search, Done, or an Enter key-down all trigger a tax request. When Shift is held the
        // event is reported as unhandled, even though proceedTaxValues has already run.
        postalCodeEditText.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null
                    && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                proceedTaxValues();
                handled = true;
            }
            return event != null && event.isShiftPressed() ? false : handled;
        });
        postalCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace is stripped before counting, so "A1B 2C3" becomes "A1B2C3" with
                // length 6 and triggers a tax request. Only CAD requests tax this way.
                boolean isWholePostalCode = postalCodeEditText.getText().toString().replaceAll("\\s", "").length() == 6;

                if (isCACurrency() && isWholePostalCode) {
                    proceedTaxValues();
                }
            }
        });
    }

    /**
     * Resets the tax and total labels (CAD only) and hides the keyboard. A rate is requested only
     * for non-empty text; the answer comes back through applyTaxValue.
     */
    private void proceedTaxValues() {
        clearPriceTaxValues();
        getScreen().hideSoftKeyboard();
        String postalCode = postalCodeEditText.getText().toString();
        if (StringUtils.isNotEmpty(postalCode)) {
            getScreen().requestTaxRate(postalCode);
        }
    }

    /**
     * taxRate is a fraction of the untaxed price. For example, with currency "$", a price of 10
     * and a rate of 0.13, tax is 1.3 and the total is 11.3. The labels then show "$10", "$1.30"
     * and "$11.30". The discount uses the same reg code precondition as bindEntity, and nothing is
     * shown if no plan is present.
     */
    void applyTaxValue(double taxRate) {
        SignUpDataScrap signUpDataScrap = getScreen().getSignUpDataScrap();
        Optional<SubscriptionPlan> subscriptionPlanOptional = signUpDataScrap.getSubscriptionPlan();

        if (subscriptionPlanOptional.isPresent()) {
            Optional<RegCode> appliedRegCodeOptional = signUpDataScrap.getRegCode();
            double priceWithoutTax = signUpDataScrap.isApplyDiscount() ?
                    appliedRegCodeOptional.get().applyDiscount(subscriptionPlanOptional.get().getPriceInDollars())
                    : subscriptionPlanOptional.get().getPriceInDollars();
            double taxValue = priceWithoutTax * taxRate;
            double totalPrice = priceWithoutTax + taxValue;


            orderPlanValueLabel.setText(formatTotalPrice(subscriptionPlanOptional.get().getCurrency(), priceWithoutTax));
            taxValueLabel.setText(formatTotalPrice(subscriptionPlanOptional.get().getCurrency(), taxValue));
            orderTotalValueLabel.setText(formatTotalPrice(subscriptionPlanOptional.get().getCurrency(), totalPrice));
        }
    }

    /**
     * Card number, CVV and name validators check themselves when their field loses focus. The
     * expiration validator is the exception, since it is triggered manually.
     */
    private void initValidators() {
        UiElementInputDataValidator<EditText> cardNumberValidator = UiElementInputDataValidator.of(
                EditTextFieldValidators.notBlankRule(),
                EditTextFieldValidators.validCardNumberRule())
                .onFocusLostValidate(cardNumberEditText);

        expirationDateValidator = UiElementInputDataValidator.of(
                EditTextFieldValidators.notBlankRule(),
                EditTextFieldValidators.ccExpirationDateInFuture());

        UiElementInputDataValidator<EditText> cvvValidator = UiElementInputDataValidator.of(
                EditTextFieldValidators.notBlankRule(),
                EditTextFieldValidators.validCvvRule())
                .onFocusLostValidate(cvvEditText);

        UiElementInputDataValidator<EditText> firstNameValidator = UiElementInputDataValidator.of(
                EditTextFieldValidators.notBlankRule())
                .onFocusLostValidate(firstNameEditText);

        UiElementInputDataValidator<EditText> lastNameValidator = UiElementInputDataValidator.of(
                EditTextFieldValidators.notBlankRule())
                .onFocusLostValidate(lastNameEditText);

        if (isCACurrency()) {
            UiElementInputDataValidator<EditText> postalCodeValidator = UiElementInputDataValidator.of(
                    EditTextFieldValidators.notBlankRule())
                    .onFocusLostValidate(postalCodeEditText);

            // The lambda is evaluated on every isAllValid call, so it always sees current field
            // text. It stops at the first invalid field, and the postal code is included only in
            // CAD.
            pageDataValidator = new PageDataValidator(() -> cardNumberValidator.isValid(cardNumberEditText)
                    && expirationDateValidator.isValid(expirationDateEditText)
                    && cvvValidator.isValid(cvvEditText)
                    && firstNameValidator.isValid(firstNameEditText)
                    && lastNameValidator.isValid(lastNameEditText)
                    && postalCodeValidator.isValid(postalCodeEditText));
        } else {

            pageDataValidator = new PageDataValidator(() -> cardNumberValidator.isValid(cardNumberEditText)
                    && expirationDateValidator.isValid(expirationDateEditText)
                    && cvvValidator.isValid(cvvEditText)
                    && firstNameValidator.isValid(firstNameEditText)
                    && lastNameValidator.isValid(lastNameEditText));
        }
    }

    /**
     * Shows a month-and-year picker that starts from the current field date, or from tomorrow when
     * the field is blank.
     */
    private void pickCreditCardExpirationDate(final BriteraAppearance briteraAppearance) {
        getScreen().hideSoftKeyboard();

        getScreen().showDialog(new DatePickerDialog(getContext(),
                DatePickerDialog.DateComponent.monthAndYear(),
                getCreditCardExpirationDate(),
                briteraAppearance,
                new DatePickerDialog.DatePickerDelegate() {
                    @Override
                    public void onResult(DatePickerDialog.PickedData pickedData) {
                        expirationDateEditText.setText(DateUtils.CREDIT_CARD_EXPIRATION_DATE_FORMATTER.format(pickedData.toDate()));
                        // When the date field holds focus, moving focus to CVV fires the
                        // focus-loss listener from applyStyles, which validates the new date.
                        cvvEditText.requestFocus();
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling still validates, so an empty or stale date is flagged.
                        expirationDateValidator.performValidation(expirationDateEditText);
                    }
                }));
    }

    /**
     * Prints two decimals with the currency string in front, then strips ".00". For example,
     * currency "$" with 10 gives "$10", and 11.3 gives "$11.30". Any formatting exception yields
     * an empty string.
     */
    private String formatTotalPrice(String currency, double total) {
        try {
            return String.format(Locale.ENGLISH, "%s%.2f", currency, total).replaceAll("\\.00|\\.0$", "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * An absent date gives an empty string, leaving the field blank.
     */
    private String formattedExpirationDate(Optional<Date> expirationDateOptional) {
        return expirationDateOptional
                .map(expirationDate -> DateUtils.CREDIT_CARD_EXPIRATION_DATE_FORMATTER.format(expirationDate))
                .or("");
    }
}
