/*
 * Enumerates currencies by code, with Undefined as the fallback. fromName compares codes ignoring
 * case, so "usd" gives USD, and any unmatched or null input gives Undefined;
 * getSupportedCurrencies lists only USD and CAD.
 */
package com.nortadex.britera.framework.core.model;

import org.apache.commons.lang3.StringUtils;

public enum Currency {

    USD("USD"), CAD("CAD"), Undefined("Undefined");

    private final String name;

    Currency(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static String[] getSupportedCurrencies() {
        return new String[] {USD.getName(), CAD.getName()};
    }

    public static Currency fromName(String currency) {
        for (Currency aCurrency : values()) {
            if(StringUtils.equalsIgnoreCase(aCurrency.getName(), currency)) {
                return aCurrency;
            }
        }
        return Undefined;
    }

}
