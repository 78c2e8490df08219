/*
 * Turns a JSON object into a TaxRate. Null input, or input where r() is true, gives l9.j_2.b(); a
 * null "rate" element gives a rate of 0.0, and {"rate":0.08} gives 0.08.
 */
package io.britera.android.patient.core.model;

public class TaxRate {
    private double rate;
    public TaxRate(double rate) {
        this.rate = rate;
    }
    public static l9.j_2<TaxRate> fromJson(com.google.gson.m_2 response) {
        if (response != null && !response.r()) {
            com.google.gson.j_2 rateElement = response.A("rate");
            double rate = rateElement == null ? 0.0 : rateElement.f();
            return l9.j_2.n(new TaxRate(rate));
        }
        return l9.j_2.b();
    }
    public double getRate() {
        return rate;
    }
}
