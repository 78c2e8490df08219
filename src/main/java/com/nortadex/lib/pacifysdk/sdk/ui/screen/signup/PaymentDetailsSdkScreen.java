/*
 * Runs the payment-details sign-up step. It fills a PaymentDetailsScreenView from the shared
 * SignUpDataScrap when shown, and reads the name and card fields back into a PaymentEntity. That
 * entity is built by collectPaymentEntity in two places: it is written into the scrap on hide, and
 * it is handed to the SignUpScreenDelegate on proceedNext. Language changes reach the view only
 * between onShow and onHide, while the listener is registered. requestTaxRate looks up a rate for
 * a postal code and applies it to the view on the main thread.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.lib.pacifysdk.sdk.api.interactor.GetTaxRateUseCase;
import com.nortadex.lib.pacifysdk.sdk.entity.CreditCardInfo;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.BaseSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.user.SdkUserRepository;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.model.TaxRate;
import com.nortadex.britera.framework.core.ui.screen.ScreenToolbarConfig;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

public final class PaymentDetailsSdkScreen extends BaseSdkScreen<PaymentDetailsScreenView> {

  /**
   * Added in onShow and removed in onHide, so it only calls getView() while the screen is showing.
   */
  private final LanguageManager.LanguageChangeListener languageChangeListener =
      new LanguageManager.LanguageChangeListener() {
        @Override public void onLanguageChanged(LanguageManager.SupportedLanguage language) {
          getView().onLanguageUpdate();
        }
      };

  private final SignUpScreenDelegate<PaymentDetailsSdkScreen, SignUpDataScrap.PaymentEntity>
      delegate;
  private final SignUpDataScrap signUpDataScrap;
  private final GetTaxRateUseCase getTaxRateUseCase;
  private final LanguageManager languageManager;

  public PaymentDetailsSdkScreen(
      SignUpDataScrap signUpDataScrap,
      SignUpScreenDelegate<PaymentDetailsSdkScreen, SignUpDataScrap.PaymentEntity>
          delegate,
      LanguageManager languageManager,
      SdkUserRepository sdkUserRepository) {
    this.signUpDataScrap = signUpDataScrap;
    this.delegate = delegate;
    this.languageManager = languageManager;
    // Built here from the repository rather than passed in, so each screen instance owns its own
    // use case.
    getTaxRateUseCase = new GetTaxRateUseCase(sdkUserRepository);
  }

  @Override protected PaymentDetailsScreenView createView(Context context) {
    return new PaymentDetailsScreenView(context);
  }

  @Override public ScreenToolbarConfig getToolbarConfig() {
    return ScreenToolbarConfig.with()
        .title(languageManager.getLocalizedString(R.string.payment_details_title))
        .backgroundColor(getBriteraAppearance().getToolbarTintColor())
        .titleColor(getBriteraAppearance().getToolbarTitleColor())
        .build();
  }

  @Override protected void onShow(Context context) {
    super.onShow(context);
    languageManager.addLanguageChangeListener(languageChangeListener);
    // Pre-fills the fields from the scrap, so data saved in an earlier onHide reappears when the
    // step is shown again.
    getView().bindEntity(signUpDataScrap);
  }

  @Override protected void onHide(Context context) {
    super.onHide(context);
    languageManager.removeLanguageChangeListener(languageChangeListener);
    // Runs on every hide, including leaving backwards, so typed values survive in the scrap.
    // Optional.of always wraps a freshly built, non-null entity.
    signUpDataScrap.setPaymentInfo(Optional.of(collectPaymentEntity()));
  }

  @Override protected void applyStyles(BriteraAppearance appearance) {
    getView().applyStyles(appearance);
  }

  void proceedNext() {
    // The delegate gets a new snapshot of the fields, not the scrap's copy; the scrap itself is
    // only updated in onHide.
    delegate.onNext(this, collectPaymentEntity());
  }

  private SignUpDataScrap.PaymentEntity collectPaymentEntity() {
    // The card info is always wrapped with Optional.of, even when every card field is empty.
    CreditCardInfo creditCardInfo =
        new CreditCardInfo(getView().getCreditCardNumber(), getView().getCreditCardCvv(),
            getView().getCreditCardExpirationDate(), getView().getPostalCode());
    return new SignUpDataScrap.PaymentEntity(
        getView().getFirstName(), getView().getLastName(), Optional.of(creditCardInfo));
  }

  SignUpDataScrap getSignUpDataScrap() {
    return signUpDataScrap;
  }

  /**
   * The spinner shows on subscribe, and doOnEvent hides it on both success and error, so it is
   * cleared whichever way the request ends.
   */
  void requestTaxRate(String postalCode) {
    getTaxRateUseCase.execute(postalCode)
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(new Consumer<Disposable>() {
          @Override public void accept(Disposable disposable) throws Exception {
            showLoadingSpinner(Sdk.getInstance()
                .getLanguageManager()
                .getLocalizedString(R.string.updating_tax_amount));
          }
        })
        .doOnEvent(new BiConsumer<TaxRate, Throwable>() {
          @Override public void accept(TaxRate taxRate, Throwable throwable) throws Exception {
            hideLoadingSpinner();
          }
        })
        .subscribe(new SingleObserver<TaxRate>() {
          @Override public void onSubscribe(Disposable d) {
          }

          @Override public void onSuccess(TaxRate taxRate) {
            // A null rate or a getView() that returns null, for example when no view is attached
            // any more, drops the result without touching the view.
            if (taxRate != null && getView() != null) {
              getView().applyTaxValue(taxRate.getRate());
            }
          }

          @Override public void onError(Throwable e) {
            // A failure only shows the exception message; the view's tax value is left as it was.
            showToast(e.getMessage());
          }
        });
  }
}
