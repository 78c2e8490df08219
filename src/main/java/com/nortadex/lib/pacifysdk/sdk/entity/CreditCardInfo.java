package com.nortadex.lib.pacifysdk.sdk.entity;

import com.nortadex.britera.framework.core.func.Optional;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Card details as typed on the payment page. Nothing is validated here.
 */
public final class CreditCardInfo {

    private final String creditCardNumber;
    private final String creditCardCvv;
    private final Date creditCardExpirationDate;
    private final String zipCode;

    public CreditCardInfo(String creditCardNumber, String creditCardCvv, Date creditCardExpirationDate, String zipCode) {
        this.creditCardNumber = creditCardNumber;
        this.creditCardCvv = creditCardCvv;
        this.creditCardExpirationDate = creditCardExpirationDate;
        this.zipCode = zipCode;
    }

    public String getCreditCardNumber() {
        return creditCardNumber;
    }

    public String getCreditCardCvv() {
        return creditCardCvv;
    }

    /**
     * Absent when the field could not be parsed.
     */
    public Optional<Date> getCreditCardExpirationDate() {
        return Optional.fromNullable(creditCardExpirationDate);
    }

    public String getZipCode() {
        return zipCode;
    }

    /**
     * The "cc" part of the sign-up body, in the backend's payment-info shape: number, month (1-12,
     * no leading zero), four-digit year, cvv and zip. Month and year are left out when there is no
     * expiration date.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("number", creditCardNumber);
        if (creditCardExpirationDate != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(creditCardExpirationDate);
            map.put("month", String.valueOf(calendar.get(Calendar.MONTH) + 1));
            map.put("year", String.valueOf(calendar.get(Calendar.YEAR)));
        }
        map.put("cvv", creditCardCvv);
        map.put("zip", zipCode);
        return map;
    }
}
