/*
 * Builds validation rules for EditText input. Each factory returns an anonymous rule: its isValid
 * reads the field's current text through text() and tests it, and its performValidation calls
 * isValid and then sets a localized error from the SDK language manager, or null when the text
 * passes. The card-number rule uses the Luhn check in isValidCardNumber. The expiry rule parses
 * the field through expirationFieldToDate and compares the result with nowTime(). The rules keep
 * no state of their own.
 */
package com.nortadex.britera.framework.core.ui.validator;

import android.widget.EditText;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.britera.framework.core.DateUtils;
import com.nortadex.britera.framework.core.func.Optional;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("unused")
public final class EditTextFieldValidators {

  public static final Pattern EMAIL_PATTERN = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}");

  private EditTextFieldValidators() {
    throw new AssertionError("No instances.");
  }

  public static InputDataValidationRule<EditText> notEmptyRule() {
    return new InputDataValidationRule<EditText>() {
      @Override
      public void performValidation(EditText editText) {
        // setError(null) removes an error shown earlier, so running this again after the user
        // corrects the text clears the message.
        editText.setError(isValid(editText) ? null : Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.should_not_be_empty));
      }

      @Override
      public boolean isValid(EditText editText) {
        // An all-space text passes here but fails notBlankRule.
        return StringUtils.isNotEmpty(text(editText));
      }
    };
  }

  public static InputDataValidationRule<EditText> notBlankRule() {
    return new InputDataValidationRule<EditText>() {
      @Override
      public void performValidation(EditText editText) {
        editText.setError(isValid(editText) ? null : Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.should_not_be_blank));
      }

      @Override
      public boolean isValid(EditText editText) {
        return StringUtils.isNotBlank(text(editText));
      }
    };
  }

  public static InputDataValidationRule<EditText> validEmailRule() {
    return new InputDataValidationRule<EditText>() {
      @Override
      public void performValidation(EditText editText) {
        editText.setError(isValid(editText) ? null : Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.invalid_email_address));
      }

      @Override
      public boolean isValid(EditText editText) {
        return EMAIL_PATTERN.matcher(text(editText)).matches();
      }
    };
  }

  public static InputDataValidationRule<EditText> validCvvRule() {
    return new InputDataValidationRule<EditText>() {
      @Override
      public void performValidation(EditText editText) {
        editText.setError(isValid(editText) ? null : Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.invalid_cvv));
      }

      @Override
      public boolean isValid(EditText editText) {
        // Needs exactly three or four digits, so spaces or separators make the text fail.
        final Pattern cvrPattern = Pattern.compile("[0-9]{3,4}");
        return cvrPattern.matcher(text(editText)).matches();
      }
    };
  }

  public static InputDataValidationRule<EditText> validCardNumberRule() {
    return new InputDataValidationRule<EditText>() {
      @Override
      public void performValidation(EditText editText) {
        editText.setError(isValid(editText) ? null : Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.invalid_card_number));
      }

      @Override
      public boolean isValid(EditText editText) {
        return isValidCardNumber(text(editText));
      }
    };
  }

  public static InputDataValidationRule<EditText> ccExpirationDateInFuture() {
    return new InputDataValidationRule<EditText>() {
      @Override
      public void performValidation(EditText editText) {
        editText.setError(isValid(editText) ? null : Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.expr_date_should_be_future));
      }

      @Override
      public boolean isValid(EditText editText) {
        final Optional<Date> dateOptional = expirationFieldToDate(editText);
        // An unparseable or absent date is invalid. The card stays valid through its expiry month,
        // so the start of the following month must still be after the current instant.
        if (!dateOptional.isPresent()) {
          return false;
        }
        final Calendar expiry = Calendar.getInstance();
        expiry.setTime(dateOptional.get());
        expiry.add(Calendar.MONTH, 1);
        return expiry.getTime().after(nowTime());
      }
    };
  }

  public static InputDataValidationRule<EditText> validPhoneNumberRule() {
    return new InputDataValidationRule<EditText>() {
      @Override
      public void performValidation(EditText editText) {
        editText.setError(isValid(editText) ? null : Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.phone_number_validation_msg));
      }

      @Override
      public boolean isValid(EditText editText) {
        // Needs exactly ten digits with no separators, so "555 123 4567" or a leading + fails.
        final Pattern phoneNumberPattern = Pattern.compile("[0-9]{10}");
        return phoneNumberPattern.matcher(text(editText)).matches();
      }
    };
  }

  private static Optional<Date> expirationFieldToDate(EditText editText) {
    final String dateStr = text(editText);
    // StringUtils.split drops empty tokens, so "12/" or "/25" gives one piece and "1/2/3" gives
    // three. Each of these is rejected before parsing, as is a blank text; the parse itself uses
    // the format held by DateUtils.
    if (StringUtils.isBlank(dateStr) || StringUtils.split(dateStr, "/").length != 2) {
      return Optional.absent();
    }
    try {
      return Optional.of(DateUtils.CREDIT_CARD_EXPIRATION_DATE_FORMATTER.parse(dateStr));
    } catch (final ParseException e) {
      return Optional.absent();
    }
  }

  /**
   * Read afresh on each call, so the expiry rule's result can change over time without the field
   * changing.
   */
  private static Date nowTime() {
    return new Date();
  }

  private static String text(EditText editText) {
    return editText.getText().toString();
  }

  // Luhn checksum over the digits of the card number
  private static Boolean isValidCardNumber(String cardNumber) {
    // Non-digits such as spaces and dashes are stripped first, so "4111 1111 1111 1111" is checked
    // as 16 digits. Fewer than 9 remaining digits fails at once.
    cardNumber = cardNumber.replaceAll("\\D+", "");
    int len = cardNumber.length();
    if (len < 9) return false;
    // Reversed so that index 0 is the check digit; even indices are added as they are and odd
    // indices are doubled.
    char[] s1 = new StringBuilder(cardNumber).reverse().toString().toCharArray();
    int[] digit = new int[s1.length];
    for (int n = 0; n < digit.length; n++) {
      digit[n] = (int) Character.getNumericValue(s1[n]);
    }
    int nSum = 0;
    for (int i = 0; i < digit.length; i++) {
      if (i % 2 == 0) {
        nSum += digit[i];
      } else {
        // (d*2)%10 + d/5 is the digit sum of 2d for d from 0 to 9. For d = 7, 14 % 10 = 4 plus 7 /
        // 5 = 1 gives 5, which is 1 + 4.
        nSum += (digit[i] * 2) % 10 + digit[i] / 5;
      }
    }
    return (nSum % 10 == 0);
  }
}
