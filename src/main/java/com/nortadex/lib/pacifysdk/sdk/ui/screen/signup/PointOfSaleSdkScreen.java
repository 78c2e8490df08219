/*
 * Screen controller for the point-of-sale step. submitPointOfSale posts the entered text with the
 * session's auth token through PostPointOfSaleUseCase and advances once the post completes.
 * Without a token or text it advances without posting. The "no" answer and a successful post both
 * end in delegate.onNext with a null payload. The language listener is live only between onShow
 * and onHide.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.lib.pacifysdk.sdk.api.interactor.PostPointOfSaleUseCase;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.BaseSdkScreen;
import com.nortadex.britera.framework.core.api.rest.client.BriteraHttpClient;
import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiException;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.rx.BriteraErrorAwareDisposableCompletableObserver;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.manager.NetworkStatusManager;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.ui.screen.ScreenToolbarConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public final class PointOfSaleSdkScreen extends BaseSdkScreen<PointOfSaleScreenView> {

  private final BriteraHttpClient httpClient;
  private final NetworkStatusManager networkStatusManager;
  /**
   * Typed with Void, so onNext always receives null for this step.
   */
  private final SignUpScreenDelegate<PointOfSaleSdkScreen, Void> delegate;
  private final LanguageManager languageManager;

  /**
   * Added in onShow and removed in onHide, matching the time the view exists.
   */
  private final LanguageManager.LanguageChangeListener languageChangeListener =
      new LanguageManager.LanguageChangeListener() {
    @Override public void onLanguageChanged(LanguageManager.SupportedLanguage language) {
      getView().onLanguageUpdate();
    }
  };

  public PointOfSaleSdkScreen(
      BriteraHttpClient briteraHttpClient,
      NetworkStatusManager networkStatusManager,
      SignUpScreenDelegate<PointOfSaleSdkScreen, Void> signUpScreenDelegate,
      LanguageManager languageManager
  ) {
    this.httpClient = briteraHttpClient;
    this.delegate = signUpScreenDelegate;
    this.networkStatusManager = networkStatusManager;
    this.languageManager = languageManager;
  }

  @Override protected void applyStyles(BriteraAppearance appearance) {
    getView().applyStyles(appearance);
  }

  @Override protected PointOfSaleScreenView createView(Context context) {
    return new PointOfSaleScreenView(context);
  }

  @Override protected void onShow(Context context) {
    super.onShow(context);
    languageManager.addLanguageChangeListener(languageChangeListener);
  }

  @Override public ScreenToolbarConfig getToolbarConfig() {
    // The title is read through the Sdk singleton's language manager, not the injected
    // languageManager field.
    return ScreenToolbarConfig.with()
        .title(Sdk.getInstance()
            .getLanguageManager()
            .getLocalizedString(R.string.point_of_sale_title))
        .backgroundColor(getBriteraAppearance().getToolbarTintColor())
        .titleColor(getBriteraAppearance().getToolbarTitleColor())
        .build();
  }

  @Override protected void onHide(Context context) {
    super.onHide(context);
    languageManager.removeLanguageChangeListener(languageChangeListener);
  }

  void submitPointOfSale(Optional<String> pointOfSaleText) {
    // A missing auth token or absent text skips the network call and advances just as the "no"
    // answer does.
    if (Sdk.getInstance().getSdkUserSession().getAuthToken().isAbsent() || pointOfSaleText.isAbsent()) {
      noPointOfSale();
    } else {
      // The token's get() cannot meet an absent value here, because the first branch handles that
      // case; the subscription is passed to addToDisposableBag.
      addToDisposableBag(
          new PostPointOfSaleUseCase(httpClient, Sdk.getInstance()
              .getSdkUserSession()
              .getAuthToken()
              .get()).execute(pointOfSaleText.get())
              .observeOn(AndroidSchedulers.mainThread())
              .doOnSubscribe(new Consumer<Disposable>() {
                @Override public void accept(Disposable disposable) throws Exception {
                  showLoadingSpinner();
                }
              })
              .doOnEvent(new Consumer<Throwable>() {
                @Override public void accept(Throwable throwable) throws Exception {
                  hideLoadingSpinner();
                }
              })
              .subscribeWith(new BriteraErrorAwareDisposableCompletableObserver() {
                // Only a successful post advances the flow.
                @Override public void onComplete() {
                  proceedNext();
                }

                // On an API error or any other error the screen stays put and shows the message,
                // so submit can be tapped again.
                @Override public void onBriteraError(BriteraApiException briteraApiException) {
                  showToast(briteraApiException.getMessage());
                }

                @Override public void onUnknownError(Throwable throwable) {
                  showToast(throwable.getMessage());
                }
              })
      );
    }
  }

  void noPointOfSale() {
    proceedNext();
  }

  private void proceedNext() {
    // This step passes nothing forward, hence the null payload.
    delegate.onNext(this, null);
  }
}
