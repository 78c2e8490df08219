/*
 * Controls the promo code step of sign-up: it shows the stored coupon, checks a typed code with
 * the server and reports the outcome to a SignUpScreenDelegate. onShow registers the language
 * listener and fills the field from SignUpDataScrap. onHide removes the listener and writes the
 * field's current text back to the scrap, so the two calls stay paired. checkPromoCode runs
 * GetCouponInfoUseCase behind a loading spinner and passes a found RegCode to the delegate. skip
 * passes an absent RegCode, but only when the device is online.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.lib.pacifysdk.sdk.api.interactor.GetCouponInfoUseCase;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.BaseSdkScreen;
import com.nortadex.britera.framework.core.api.rest.client.BriteraHttpClient;
import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiException;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.rx.BriteraErrorAwareDisposableSingleObserver;
import com.nortadex.britera.framework.core.func.Function1;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.manager.NetworkStatusManager;
import com.nortadex.britera.framework.core.model.Coupon;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.model.promocode.RegCode;
import com.nortadex.britera.framework.core.ui.screen.ScreenToolbarConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

public final class PromoCodeSdkScreen extends BaseSdkScreen<PromoCodeScreenView> {

    /**
     * Kept in a field so that onShow adds, and onHide removes, the same listener instance.
     */
    private final LanguageManager.LanguageChangeListener languageChangeListener = new LanguageManager.LanguageChangeListener() {
        @Override
        public void onLanguageChanged(LanguageManager.SupportedLanguage language) {
            getView().onLanguageUpdate();
        }
    };

    private final SignUpDataScrap signUpDataScrap;

    private final BriteraHttpClient httpClient;

    private final SignUpScreenDelegate<PromoCodeSdkScreen, Optional<RegCode>> delegate;

    private final NetworkStatusManager networkStatusManager;

    private final LanguageManager languageManager;

    public PromoCodeSdkScreen(
            SignUpDataScrap signUpDataScrap,
            BriteraHttpClient httpClient,
            NetworkStatusManager networkStatusManager,
            SignUpScreenDelegate<PromoCodeSdkScreen, Optional<RegCode>> delegate,
            LanguageManager languageManager) {
        this.signUpDataScrap = signUpDataScrap;
        this.httpClient = httpClient;
        this.delegate = delegate;
        this.networkStatusManager = networkStatusManager;
        this.languageManager = languageManager;
    }

    @Override
    protected void applyStyles(BriteraAppearance appearance) {
        getView().applyStyles(appearance);
    }

    @Override
    protected PromoCodeScreenView createView(Context context) {
        return new PromoCodeScreenView(context);
    }

    @Override
    protected void onShow(Context context) {
        super.onShow(context);
        languageManager.addLanguageChangeListener(languageChangeListener);
        // An absent coupon is replaced by Coupon.notExists(), so bindEntity always receives an
        // object.
        getView().bindEntity(signUpDataScrap.getCoupon().or(Coupon.notExists()));
    }

    @Override
    public ScreenToolbarConfig getToolbarConfig() {
        return ScreenToolbarConfig.with()
                .title(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.membership_info))
                .backgroundColor(getBriteraAppearance().getToolbarTintColor())
                .titleColor(getBriteraAppearance().getToolbarTitleColor())
                .build();
    }

    @Override
    protected void onHide(Context context) {
        super.onHide(context);
        languageManager.removeLanguageChangeListener(languageChangeListener);
        // Reads the field as it is when the screen is left, whether or not the code was checked.
        // For example, "  SAVE10 " becomes Coupon.create("SAVE10").
        Optional<Coupon> couponOptional = getView()
                .getPromoCodeText()
                .map(new Function1<String, Coupon>() {
                    @Override
                    public Coupon call(String s) {
                        return Coupon.create(s);
                    }
                });

        Coupon coupon = couponOptional.or(Coupon.notExists());
        // The stored Optional is always present after hiding. A blank field is recorded as
        // Coupon.notExists(), and the next onShow shows that again.
        signUpDataScrap.setCoupon(Optional.of(coupon));
    }

    void checkPromoCode(Optional<String> regCodeOptional) {
        Optional<Coupon> couponOptional = regCodeOptional.map(new Function1<String, Coupon>() {
            @Override
            public Coupon call(String s) {
                return Coupon.create(s);
            }
        });
        // Blank input ends here with no request and no message.
        if (couponOptional.isAbsent()) {
            return;
        }
        // The use case gets the organization API key from the SDK tokens along with the coupon.
        Disposable disposable = new GetCouponInfoUseCase(httpClient, getSdk().getTokensInfo().getOrganizationApiKey())
                .execute(couponOptional.get())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoadingSpinner(Sdk.getInstance().getLanguageManager().
                                getLocalizedString(R.string.processing_code));
                    }
                })
                .doOnEvent(new BiConsumer<RegCode, Throwable>() {
                    @Override
                    public void accept(RegCode regCode, Throwable throwable) throws Exception {
                        hideLoadingSpinner();
                    }
                })
                .subscribeWith(new BriteraErrorAwareDisposableSingleObserver<RegCode>() {
                    @Override
                    public void onSuccess(RegCode regCode) {
                        proceedNext(Optional.of(regCode));
                    }

                    // API errors and every other failure both show the exception message as a
                    // toast. No delegate call is made, so the user stays on this screen.
                    @Override
                    public void onBriteraError(BriteraApiException e) {
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onUnknownError(Throwable e) {
                        showToast(e.getMessage());
                    }
                });

        // The subscription goes into the screen's disposable bag instead of being held here.
        addToDisposableBag(disposable);
    }

    void skip() {
        // Skipping still needs a connection. When offline, a toast is shown and the flow does not
        // advance.
        if (networkStatusManager.isOnline()) {
            proceedNext(Optional.<RegCode>absent());
        } else {
            showToast(languageManager.getLocalizedString(R.string.you_need_to_be_connected_to_internet));
        }
    }

    /**
     * The delegate decides what comes next. An absent RegCode means the user went on without a
     * code.
     */
    private void proceedNext(Optional<RegCode> regCodeOptional) {
        delegate.onNext(this, regCodeOptional);
    }
}
