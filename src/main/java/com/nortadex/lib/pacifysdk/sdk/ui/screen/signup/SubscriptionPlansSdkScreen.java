/*
 * Signup screen that shows subscription plans and hands the plan the user picks to a delegate.
 * When the screen is shown it loads plans from the list cached in the shared signup data scrap if
 * that list is non-empty. Otherwise it fetches plans from the network and writes the result back
 * into that cache. While loading it shows a spinner, pushes lists to the view on the main thread
 * and turns errors into toasts. A selection flows from the view listener through proceedNext to
 * the delegate's onNext.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.lib.pacifysdk.sdk.api.interactor.GetSubscriptionPlansUseCase;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.BaseSdkScreen;
import com.nortadex.britera.framework.core.api.rest.client.BriteraHttpClient;
import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiException;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.rx.BriteraErrorAwareDisposableObserver;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.model.promocode.SubscriptionPlan;
import com.nortadex.britera.framework.core.ui.screen.ScreenToolbarConfig;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.List;

public final class SubscriptionPlansSdkScreen extends BaseSdkScreen<SubscriptionPlansScreenView> {
    private final BriteraHttpClient httpClient;
    /**
     * Shared signup state: it supplies the registration code for the view and holds the plan cache
     * that this screen reads and writes.
     */
    private final SignUpDataScrap signUpDataScrap;
    private final SignUpScreenDelegate<SubscriptionPlansSdkScreen, SubscriptionPlan> delegate;
    private final BriteraAppearance appearance;

    public SubscriptionPlansSdkScreen(
            SignUpDataScrap signUpDataScrap,
            BriteraHttpClient httpClient,
            SignUpScreenDelegate<SubscriptionPlansSdkScreen, SubscriptionPlan> delegate,
            BriteraAppearance appearance) {
        this.signUpDataScrap = signUpDataScrap;
        this.httpClient = httpClient;
        this.delegate = delegate;
        this.appearance = appearance;
    }

    @Override
    protected void onShow(Context context) {
        super.onShow(context);

        loadData();

        hideSoftKeyboard();
        applyStyles(appearance);
    }

    @Override
    protected SubscriptionPlansScreenView createView(Context context) {
        // The listener forwards the picked plan to proceedNext. The registration code from the
        // signup data is passed to the view along with it.
        return new SubscriptionPlansScreenView(context, new SubscriptionPlansScreenView.OnPlanSelectionListener() {
            @Override
            public void onSubscriptionPlanSelected(SubscriptionPlan plan) {
                SubscriptionPlansSdkScreen.this.proceedNext(plan);
            }
        }, signUpDataScrap.getRegCode());
    }

    @Override
    protected void applyStyles(BriteraAppearance appearance) {
        getView().applyStyles(appearance);
    }

    @Override
    public ScreenToolbarConfig getToolbarConfig() {
        return ScreenToolbarConfig.with()
                .title(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.choose_your_plan))
                .backgroundColor(getBriteraAppearance().getToolbarTintColor())
                .titleColor(getBriteraAppearance().getToolbarTitleColor())
                .build();
    }

    /**
     * Package-private so the anonymous view listener can reach it. It passes this screen and the
     * chosen plan to the delegate's onNext.
     */
    void proceedNext(SubscriptionPlan plan) {
        delegate.onNext(SubscriptionPlansSdkScreen.this, plan);
    }

    private void loadData() {
        // The subscription is added to the screen's disposable bag. observeOn moves emissions to
        // the main thread before the view is touched. The spinner appears on subscribe, and
        // doFinally hides it on completion, error or disposal alike, so it does not stay up after
        // a failure.
        addToDisposableBag(cachedOrNetworkPlans()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoadingSpinner(Sdk.getInstance().getLanguageManager()
                                .getLocalizedString(R.string.retrieving_plans));
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoadingSpinner();
                    }
                })
                .subscribeWith(new BriteraErrorAwareDisposableObserver<List<SubscriptionPlan>>() {
                    @Override
                    public void onNext(List<SubscriptionPlan> plans) {
                        // Can run twice: first with an empty cached list, then with the network
                        // list, because takeUntil lets the empty item through before moving on.
                        getView().setSubscriptionPlans(plans);
                    }

                    @Override
                    public void onBriteraError(BriteraApiException error) {
                        // API errors and any other throwable both surface only as a toast with
                        // their message. The list already in the view is left as it was.
                        showToast(error.getMessage());
                    }

                    @Override
                    public void onUnknownError(Throwable error) {
                        showToast(error.getMessage());
                    }
                }));
    }

    /**
     * This method looks to cached plans first and in case of them absence request remote ones.
     * Later it replaces cache information if any.
     */
    private Observable<List<SubscriptionPlan>> cachedOrNetworkPlans() {
        // concat subscribes to the network source only after the cached one completes. takeUntil
        // stops at the first non-empty list, emitting it and disposing the rest. Example: if the
        // cache holds three plans, those three are emitted and no request is made. If the cache is
        // empty, the empty list is emitted and then the network list. If the network also returns
        // an empty list, the stream simply completes after it.
        return Observable.concat(cachedPlans(), networkPlans())
                .takeUntil(new Predicate<List<SubscriptionPlan>>() {
                    @Override
                    public boolean test(List<SubscriptionPlan> subscriptionPlans) throws Exception {
                        return !subscriptionPlans.isEmpty();
                    }
                });
    }

    private Observable<List<SubscriptionPlan>> cachedPlans() {
        // The cache is read when this observable is built, not when it is subscribed, because just
        // takes an already evaluated value.
        return Observable.just(signUpDataScrap.getCachedPlans());
    }

    private Observable<List<SubscriptionPlan>> networkPlans() {
        // A new use case is built on each call with the organization API key from the SDK tokens,
        // and it is run with no input.
        return new GetSubscriptionPlansUseCase(
                httpClient, getSdk().getTokensInfo().getOrganizationApiKey())
                .execute(null)
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<List<SubscriptionPlan>>() {
                    @Override
                    public void accept(List<SubscriptionPlan> subscriptionPlans) throws Exception {
                        signUpDataScrap.setCachedPlans(subscriptionPlans);
                    }
                });
    }
}
