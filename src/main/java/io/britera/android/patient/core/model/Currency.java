/*
 * Lists the supported currencies plus an Undefined fallback, and maps names to constants by
 * comparing the stored name strings.
 */
package io.britera.android.patient.core.model;

import text.Strings;

public enum Currency {
    USD("USD"),
    CAD("CAD"),
    Undefined("Undefined");

    private final String name;

    Currency(String name) {
        this.name = name;
    }

    /**
     * @param name the string representation of a currency; unknown names give {@link Currency#Undefined}
     */
    public static Currency fromName(String name) {
        // Linear scan over all constants; a name that matches none, such as "EUR", falls through
        // to Undefined.
        for (Currency currency : Currency.values()) {
            if (Strings.equal(currency.getName(), name)) {
                return currency;
            }
        }
        return Undefined;
    }

    public static String[] getSupportedCurrencies() {
        // Undefined is left out, so only USD and CAD are offered.
        return new String[] {Currency.USD.getName(), Currency.CAD.getName()};
    }

    public String getName() {
        return name;
    }
}
