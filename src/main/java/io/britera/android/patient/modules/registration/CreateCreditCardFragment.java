/*
 * Collects card number, expiration, CVV and ZIP code on a registration page and passes them on as
 * a PageInfoEntity. The expiration field is filled only through a month-and-year picker that opens
 * when the field gains focus. A tap on complete runs validateInputAndMoveToNextStep, which shows a
 * toast for the first failing check. When every check passes, the getter helpers read the fields
 * and split the expiration text into month and year, and goToNextPage receives the result.
 */
package io.britera.android.patient.modules.registration;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nortadex.britera.framework.core.DateUtils;
import com.nortadex.britera.framework.core.ui.DatePickerDialog;

import io.britera.android.patient.PatientApp;
import io.britera.android.patient.R;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * <h1>Fragment to create credit card</h1>
 */
public final class CreateCreditCardFragment extends BaseRegistrationFragment<CreateCreditCardFragment.PageInfoEntity> {
    public static final String TAG = CreateCreditCardFragment.class.getCanonicalName();

    @BindView(R.id.cardNumberET)
    EditText creditCardET;
    @BindView(R.id.card_exp_date_et)
    EditText creditCardExpDateET;
    @BindView(R.id.cvv_et)
    EditText creditCardCVVET;
    @BindView(R.id.zip_et)
    EditText zipET;
    /**
     * Takes focus from the expiration field in hideSoftKeyboard, so a later tap on that field can
     * reopen the picker.
     */
    @BindView(R.id.credit_card_layout)
    LinearLayout layout;

    @Override
    public void obtainDependencies() {
    }

    @Override
    public RegistrationPageType getPageType() {
        return RegistrationPageType.CreateCreditCard;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_credit_card, container, false);

        ButterKnife.bind(this, v);

        // Gaining focus opens the picker and hides the keyboard, so the expiration date is picked
        // rather than typed.
        creditCardExpDateET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showCreditCardExpirationDatePicker();
                    hideSoftKeyboard(v);
                }
            }
        });

        return v;
    }

    @OnClick(R.id.complete_button)
    public void onCompleteButtonTap() {
        validateInputAndMoveToNextStep();
    }

    private void showCreditCardExpirationDatePicker() {
        final DatePickerDialog.DatePickerDelegate delegate = new DatePickerDialog.DatePickerDelegate() {
            @Override
            public void onResult(DatePickerDialog.PickedData data) {
                Date pickedDate = data.toDate();

                // Accepts a date only if it is on or after the date DateUtils.getNextMonthFirstDay
                // returns; an earlier pick is dropped with no message and the field keeps its
                // text.
                boolean afterCurrentDate = pickedDate.compareTo(DateUtils.getNextMonthFirstDay()) >= 0;

                if (afterCurrentDate) {
                    // getCreditCardExpMonth and getCreditCardExpYear later split this text at its
                    // first '/', and both return null when there is none.
                    creditCardExpDateET.setText(DateUtils.CREDIT_CARD_EXPIRATION_DATE_FORMATTER.format(pickedDate));
                }
            }

            @Override
            public void onCancel() {

            }
        };

        // monthAndYear limits the picker to those two parts; getCreditCardExpirationDate supplies
        // its starting date.
        new DatePickerDialog(getContext(),
                DatePickerDialog.DateComponent.monthAndYear(),
                getCreditCardExpirationDate(),
                PatientApp.getScreenAppearance(),
                delegate).show();
    }

    private void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        layout.requestFocus();
    }

    private Date getCreditCardExpirationDate() {
        String creditCardExpDate = creditCardExpDateET.getText().toString();
        // An empty or whitespace-only field starts the picker one day after now; otherwise the
        // stored text is parsed back into a date.
        return StringUtils.isBlank(creditCardExpDate) ? DateUtils.plusOneDay(DateUtils.nowTime()) :
                DateUtils.getCreditCardExpirationDate(creditCardExpDate);
    }

    private void validateInputAndMoveToNextStep() {
        // Checks run in this order, and only the first failure shows its toast: empty number, Luhn
        // checksum, empty CVV, CVV length, ZIP format, empty expiration.
        if (editTextContent(creditCardET).isEmpty()) {
            showToast(R.string.billing_info_is_invalid);
        } else if (!Luhn.check(editTextContent(creditCardET))) {
            showToast(R.string.invalid_credit_card);
        } else if (editTextContent(creditCardCVVET).isEmpty()) {
            showToast(R.string.enter_cvv);
        } else if (!isCvvCode(editTextContent(creditCardCVVET))) {
            showToast(R.string.invalid_cvv_code);
        } else if (!isZipCode(editTextContent(zipET))) {
            showToast(R.string.invalid_zip_code);
        } else if (editTextContent(creditCardExpDateET).isEmpty()) {
            showToast(R.string.invalid_card_expiration_date);
        } else {
            goToNextPage(new PageInfoEntity(
                    getCreditCardNumber(),
                    getCreditCardExpMonth(),
                    getCreditCardExpYear(),
                    getCreditCardCvv(),
                    getCreditCardZip()));
        }
    }

    private String editTextContent(EditText editText) {
        // Falls back to an empty string when the field's Editable is null, so the checks always
        // have a string to call isEmpty or matches on.
        return editText.getText() != null ? text(editText) : "";
    }

    private boolean isZipCode(String zipCode) {
        // Accepts five digits, or five digits, a hyphen and four digits. '12345' and '12345-6789'
        // pass; '1234' and '123456' fail.
        return zipCode.matches("[0-9]{5}")
                || zipCode.matches("[0-9]{5}-[0-9]{4}");
    }

    private boolean isCvvCode(String cvvCode) {
        // Checks length only, three or four characters: 'abc' passes and '12' fails.
        return cvvCode.length() >= 3 &&
                cvvCode.length() <= 4;
    }

    private String getCreditCardNumber() {
        return text(creditCardET);
    }

    private String getCreditCardExpMonth() {
        String expDate = text(creditCardExpDateET);

        if (!expDate.contains("/")) {
            return null;
        }

        // Takes the text before the first '/'; a leading '0' is then dropped, so '07' becomes '7'
        // while '11' stays '11'.
        String month = expDate.substring(0, expDate.indexOf("/"));

        return month.charAt(0) == '0' ? String.valueOf(month.charAt(1)) : month;
    }

    private String getCreditCardExpYear() {
        String expDate = text(creditCardExpDateET);

        if (!expDate.contains("/")) {
            return null;
        }

        // Everything after the first '/' is taken as the year part.
        String year = expDate.substring(expDate.indexOf("/") + 1);

        // Prefixes the year part with '20', turning a two-character suffix 'NN' into '20NN'.
        return "20" + year;
    }

    private String getCreditCardCvv() {
        return text(creditCardCVVET);
    }

    private String getCreditCardZip() {
        return text(zipET);
    }

    /**
     * Helps to encapsulate the information entered by the user on this page.
     */
    public static final class PageInfoEntity {

        /**
         * Instance whose every field is null.
         */
        public static final PageInfoEntity EMPTY = new PageInfoEntity(null, null, null, null, null);

        private final String creditCardNumber;
        private final String creditCardExpirationMonth;
        private final String creditCardExpirationYear;
        private final String creditCardCvv;
        private final String creditCardZip;

        /**
         * Private, so instances come only from this class: EMPTY, and the one built after every
         * check passes.
         */
        private PageInfoEntity(String creditCardNumber,
                               String creditCardExpirationMonth,
                               String creditCardExpirationYear,
                               String creditCardCvv,
                               String creditCardZip) {
            this.creditCardNumber = creditCardNumber;
            this.creditCardExpirationMonth = creditCardExpirationMonth;
            this.creditCardExpirationYear = creditCardExpirationYear;
            this.creditCardCvv = creditCardCvv;
            this.creditCardZip = creditCardZip;
        }

        public String getCreditCardNumber() {
            return creditCardNumber;
        }

        public String getCreditCardExpirationMonth() {
            return creditCardExpirationMonth;
        }

        public String getCreditCardExpirationYear() {
            return creditCardExpirationYear;
        }

        public String getCreditCardCvv() {
            return creditCardCvv;
        }

        public String getCreditCardZip() {
            return creditCardZip;
        }
    }
}
