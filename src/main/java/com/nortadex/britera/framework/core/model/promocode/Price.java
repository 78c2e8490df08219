/*
 * Holds one currency amount in cents, filled by Gson from plan JSON.
 */
package com.nortadex.britera.framework.core.model.promocode;

public class Price {

    String currency;
    int amountInCents;

    public Price(String currency, int amountInCents) {
        this.currency = currency;
        this.amountInCents = amountInCents;
    }
}
