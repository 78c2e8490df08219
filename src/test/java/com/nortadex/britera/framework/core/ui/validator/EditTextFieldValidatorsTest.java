/*
 * Checks the EditText rules from EditTextFieldValidators, both one by one and chained in
 * UiElementInputDataValidator. Every case builds a fresh EditText holding the text under test.
 */
package com.nortadex.britera.framework.core.ui.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditTextFieldValidatorsTest {

    @Test
    public void cardFieldRules() {
        InputDataValidationRule<EditText> card = EditTextFieldValidators.validCardNumberRule();
        // Spaces between digit groups are accepted.
        assertTrue(card.isValid(field("4242 4242 4242 4242")));
        // This number differs from the accepted one only in its last digit and is expected to
        // fail.
        assertFalse(card.isValid(field("4242424242424241")));
        assertFalse(card.isValid(field("00000000")));
        InputDataValidationRule<EditText> cvv = EditTextFieldValidators.validCvvRule();
        assertTrue(cvv.isValid(field("123")));
        assertTrue(cvv.isValid(field("1234")));
        assertFalse(cvv.isValid(field("12")));
        // A CVV must be 3 or 4 digits with nothing between them.
        assertFalse(cvv.isValid(field("12 3")));
        InputDataValidationRule<EditText> expiry = EditTextFieldValidators.ccExpirationDateInFuture();
        assertTrue(expiry.isValid(field("12/40")));
        assertTrue(expiry.isValid(field(new SimpleDateFormat("MM/yy", Locale.US).format(new Date())))); // valid through its month
        // A past date, month 13, a missing year and a missing slash must each fail; the expected
        // format is MM/yy.
        assertFalse(expiry.isValid(field("01/20")));
        assertFalse(expiry.isValid(field("13/30")));
        assertFalse(expiry.isValid(field("12/")));
        assertFalse(expiry.isValid(field("1240")));
    }

    @Test
    public void contactFieldRulesAndTheirChain() {
        assertTrue(EditTextFieldValidators.validEmailRule().isValid(field("jane.doe+x@example.co")));
        assertFalse(EditTextFieldValidators.validEmailRule().isValid(field("jane@example")));
        assertTrue(EditTextFieldValidators.validPhoneNumberRule().isValid(field("5551234567")));
        assertFalse(EditTextFieldValidators.validPhoneNumberRule().isValid(field("555-123-4567")));
        // notEmpty counts whitespace as content, while notBlank rejects it.
        assertTrue(EditTextFieldValidators.notEmptyRule().isValid(field("  ")));
        assertFalse(EditTextFieldValidators.notBlankRule().isValid(field("  ")));

        // The chained validator passes only when every rule passes. Empty text fails on notBlank,
        // and plain words fail on the email rule.
        UiElementInputDataValidator<EditText> email = UiElementInputDataValidator.of(
                EditTextFieldValidators.notBlankRule(), EditTextFieldValidators.validEmailRule());
        assertFalse(email.isValid(field("")));
        assertFalse(email.isValid(field("not an email")));
        assertTrue(email.isValid(field("a@b.io")));
        // PageDataValidator takes a check as a lambda and is expected to report everything valid
        // when that check returns true.
        assertEquals(true, new PageDataValidator(() -> email.isValid(field("a@b.io"))).isAllValid());
    }

    /**
     * Uses the Robolectric application context; each call makes a new, unattached view.
     */
    private static EditText field(String text) {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setText(text);
        return editText;
    }
}
