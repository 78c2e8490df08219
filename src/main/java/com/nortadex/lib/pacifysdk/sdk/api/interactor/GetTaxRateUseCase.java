/*
 * Gets the tax rate for a postal code by picking the country from the SDK currency and asking the
 * user repository, on the IO scheduler.
 */
package com.nortadex.lib.pacifysdk.sdk.api.interactor;

import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.lib.pacifysdk.sdk.user.SdkUserRepository;
import com.nortadex.britera.framework.core.interactor.SingleUseCase;
import com.nortadex.britera.framework.core.model.Currency;
import com.nortadex.britera.framework.core.model.TaxRate;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public class GetTaxRateUseCase implements SingleUseCase<String, TaxRate> {

    private final SdkUserRepository userRepository;

    public GetTaxRateUseCase(final SdkUserRepository userRepository) {
        this.userRepository = userRepository;
    }

    @Override
    public Single<TaxRate> execute(final String zipCode) {
        // Only CAD maps to CA; every other currency, USD included, falls back to US. So with CAD
        // set, a US zip code is still sent with CA.
        final String country = Sdk.getInstance().getCurrency().equals(Currency.CAD) ? "CA" : "US";

        return userRepository.getTaxRate(country, zipCode)
                .subscribeOn(Schedulers.io());
    }
}
