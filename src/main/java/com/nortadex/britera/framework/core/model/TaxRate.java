/*
 * Reads a tax rate from a Gson JsonObject, giving an absent Optional for a null object and a rate
 * of zero when the key is missing.
 */
package com.nortadex.britera.framework.core.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.func.Optional;

public class TaxRate {
  private double rate;

  public TaxRate(double rate) {
    this.rate = rate;
  }

  public double getRate() {
    return rate;
  }

  public static Optional<TaxRate> fromJson(JsonObject jsonObject) {
    if (jsonObject == null || jsonObject.isJsonNull()) {
      return Optional.absent();
    }

    JsonElement jsonElement = jsonObject.get("rate");

    double rate = 0; //  if null, assign value by default

    if (jsonElement != null) { // if non null, assign rate value
      // For example {"rate": 7.5} yields 7.5, while {} keeps 0.0.
      rate = jsonElement.getAsDouble();
    }

    return Optional.of(new TaxRate(rate));
  }
}
