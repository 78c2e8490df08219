/*
 * Runs the patient subscription flow: the sign-up code page, then the plan page and card page when
 * needed, then the subscription request. Each page is a fragment kept in pagesStack.
 * openPageForType reuses or creates a page, shows it, and pushes its type. Pages call
 * goToNextPage, which stores the page's info entity on its node and branches on the page type. Org
 * and gift codes can lead through alerts and skip payment. subscribePatient builds the request
 * from the stored entities, posts it, registers the app for a Token, restores the session with it,
 * and opens the main screen.
 */
package io.britera.android.patient.modules.registration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nortadex.britera.framework.core.api.rest.client.BriteraHttpClient;
import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiException;
import com.nortadex.britera.framework.core.api.rest.host.ApiService;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.rx.BriteraErrorAwareDisposableCompletableObserver;
import com.nortadex.britera.framework.core.func.Function0;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.Token;
import com.nortadex.britera.framework.core.model.promocode.GiftRegCode;
import com.nortadex.britera.framework.core.model.promocode.OrgRegCode;
import com.nortadex.britera.framework.core.model.promocode.RegCode;
import com.nortadex.britera.framework.core.serializer.EntityToJsonUsingGsonSerializer;

import io.britera.android.patient.PatientApp;
import io.britera.android.patient.R;
import io.britera.android.patient.model.PatientUserSession;
import io.britera.android.patient.model.entity.SubscribePatientRequestBody;
import io.britera.android.patient.modules.main.PatientMainActivity;
import io.britera.android.patient.services.GcmRegistrationManager;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public final class PatientSubscriptionActivity extends AppCompatActivity
        implements RegistrationFlowNavigator {

    private static final String TAG = PatientSubscriptionActivity.class.getCanonicalName();

    @BindView(R.id.toolbar) Toolbar toolbar;

    @BindView(R.id.toolbar_title) TextView toolbarTitle;

    /**
     * Keeps one fragment per page type, reused when a page is opened again, with its stored info
     * entity, plus the pushed types that back navigation uses.
     */
    private RegistrationPagesStack pagesStack = new RegistrationPagesStack();

    private PatientUserSession userSession;

    private GcmRegistrationManager gcmRegistrationManager;

    private ProgressDialog progressDialog;

    /**
     * Set true at the end of onDestroy. showToast and hideProgressDialog check it, so they do
     * nothing after the activity is gone.
     */
    private boolean isDestroyed;

    private BriteraHttpClient httpClient;

    /**
     * Holds the subscribe request's disposable and is disposed in onDestroy, which cuts off
     * callbacks to a finished activity.
     */
    private CompositeDisposable rxSubscriptionsAccumulator;

    /**
     * Set only by the share alert's Yes or No answer, and false until then.
     */
    public boolean isShareCallHistoryAndRecords;

    public static void start(Context context) {
        Intent intent = new Intent(context, PatientSubscriptionActivity.class);
        // REORDER_TO_FRONT brings a running instance forward instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    private void obtainDependencies() {
        PatientApp app = PatientApp.getInstance();
        userSession = app.getUserSession();
        gcmRegistrationManager = app.getGcmRegistrationManager();
        httpClient = app.getHttpClient();
        // A fresh CompositeDisposable is made on each create, because a disposed one disposes
        // anything added to it right away.
        rxSubscriptionsAccumulator = new CompositeDisposable();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GcmRegistrationManager.checkForPlayServices(this);
        obtainDependencies();
        isDestroyed = false;
        setContentView(R.layout.activity_registration);
        ButterKnife.bind(this);
        initToolbar();

        // The flow always starts at the sign-up code page. The factory runs only if pagesStack
        // holds no page of that type.
        openPageForType(RegistrationPageType.CreateSignUpCode,
                new Function0<BaseRegistrationFragment<?>>() {
                    @Override public BaseRegistrationFragment<?> call() {
                        return new CreateSignUpCodeFragment();
                    }
                });
    }

    @Override protected void onDestroy() {
        // Disposing first stops pending callbacks. isDestroyed is still false here, so
        // hideProgressDialog can dismiss a showing dialog before the window goes.
        rxSubscriptionsAccumulator.dispose();
        hideProgressDialog();
        super.onDestroy();
        isDestroyed = true;
    }

    private void initToolbar() {
        toolbarTitle.setText(R.string.subscription_title);
        toolbar.setNavigationIcon(R.drawable.arrow_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The toolbar arrow goes back the same way the system back button does.
                goToPreviousPage();
            }
        });
    }

    private void showFragment(BaseRegistrationFragment<?> fragment) {
        // replace puts this page in place of the current one in content_frame, tagged with the
        // page's own tag.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, fragment.getPageTag())
                .commit();
    }

    private void openPageForType(
            RegistrationPageType pageType,
            Function0<BaseRegistrationFragment<?>> pageFactory) {
        openPageForType(pageType, pageFactory, null);
    }

    private void openPageForType(
            RegistrationPageType pageType,
            Function0<BaseRegistrationFragment<?>> pageFactory,
            @Nullable Consumer<BaseRegistrationFragment<?>> onBeforeShow) {
        // Looking up by type keeps the same fragment instance, and what it holds, when a page is
        // opened again.
        Optional<BaseRegistrationFragment<?>> pageNode = pagesStack.findPageByType(pageType);
        BaseRegistrationFragment<?> fragment;
        if (pageNode.isPresent()) {
            fragment = pageNode.get();
        } else {
            fragment = pageFactory.call();
            pagesStack.add(new RegistrationPagesStack.PageNode(fragment));
        }

        // The hook runs before the transaction, so arguments such as the plan page's code are in
        // place before the page shows. If it throws, the exception is logged and the page is still
        // shown.
        if (null != onBeforeShow) {
            try {
                onBeforeShow.accept(fragment);
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }
        showFragment(fragment);
        // The type is recorded after showing, so back navigation can return to this page.
        pagesStack.push(pageType);
    }

    private void hideSoftKeyboard() {
        View view = getCurrentFocus();
        if (null != view) {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override public void onBackPressed() {
        goToPreviousPage();
    }

    private void goToPreviousPage() {
        hideSoftKeyboard();
        // When the stack yields no page the activity finishes, which leaves the flow.
        Optional<RegistrationPagesStack.PageNode> page = pagesStack.getTopMostPage();
        if (page.isPresent()) {
            showFragment(page.get().getPage());
        } else {
            finish();
        }
    }

    @Override public void goToNextPage(BaseRegistrationFragment<?> fragment, Object pageInfo) {
        hideSoftKeyboard();

        RegistrationPageType pageType = fragment.getPageType();
        Optional<RegistrationPagesStack.PageNode> page =
                pagesStack.findPageNodeByType(pageType);

        // Stored before branching, because later steps read it back through findPageEntity, for
        // example composeSubscribePatientRequest.
        if (page.isPresent()) page.get().setPageInfoEntity(pageInfo);

        // For example, an empty code field gives NO_CODE, whose code is absent, so the flow goes
        // straight to choosePaymentPlanOrCompleteSubscriptionIfCodeAvailable.
        if (pageType == RegistrationPageType.CreateSignUpCode) {
            Optional<RegCode> signUpCode =
                    ((CreateSignUpCodeFragment.PageInfoEntity) pageInfo).getSignUpCode();
            if (!signUpCode.isPresent()) {
                choosePaymentPlanOrCompleteSubscriptionIfCodeAvailable();
            } else {
                processSignUpCode(signUpCode.get());
            }
        } else if (pageType == RegistrationPageType.CreatePlan) {
            openPageForType(RegistrationPageType.CreateCreditCard,
                    new Function0<BaseRegistrationFragment<?>>() {
                        @Override public BaseRegistrationFragment<?> call() {
                            return new CreateCreditCardFragment();
                        }
                    });
        } else if (pageType == RegistrationPageType.CreateCreditCard) {
            subscribePatient();
        } else {
            Log.e(TAG, "Should never happen. Unknown registration page type -> " + pageType);
        }
    }

    /**
     * A Coupon goes straight to the plan choice. A Gift shows a welcome alert first. A FreeForever
     * org code shows a welcome alert, then the share question. Any other org code shows only the
     * share question. Any other code type leaves the user on the code page.
     */
    private void processSignUpCode(RegCode regCode) {
        RegCode.RegCodeType codeType = regCode.getRegCodeType();
        if (codeType == RegCode.RegCodeType.Coupon) {
            choosePaymentPlanOrCompleteSubscriptionIfCodeAvailable();
        } else if (codeType == RegCode.RegCodeType.Gift) {
            GiftRegCode giftRegCode = regCode.asSubtype(GiftRegCode.class);
            showSignUpCodeAlert(
                    "Welcome to the Britera family! You have redeemed a gift of free Britera for "
                            + giftRegCode.getGiftType()
                            + ".",
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialogInterface, int i) {
                            choosePaymentPlanOrCompleteSubscriptionIfCodeAvailable();
                        }
                    });
        } else if (codeType == RegCode.RegCodeType.Organization) {
            OrgRegCode orgRegCode = regCode.asSubtype(OrgRegCode.class);
            OrgRegCode.OrgCodeType orgCodeType = orgRegCode.getOrgCodeType();
            if (orgCodeType == OrgRegCode.OrgCodeType.FreeForever) {
                showSignUpCodeAlert(
                        "Welcome to the Britera family!  Your association with "
                                + orgRegCode.getOrgName()
                                + " grants you access to Britera.",
                        new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialogInterface, int i) {
                                goToShareCallHistoryAlert(orgRegCode);
                            }
                        });
            } else {
                goToShareCallHistoryAlert(orgRegCode);
            }
        }
    }

    /**
     * The callback is tied only to the positive button. If the dialog is cancelled with back
     * instead, the flow does not move on.
     */
    private void showSignUpCodeAlert(String message, DialogInterface.OnClickListener callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alertDialog = builder.setTitle("Congratulations!")
                .setMessage(message)
                .setPositiveButton("Let's Go", callback)
                .create();
        alertDialog.show();
    }

    /**
     * Both answers continue the flow the same way and differ only in the
     * isShareCallHistoryAndRecords value.
     */
    private void goToShareCallHistoryAlert(final OrgRegCode orgRegCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String orgName = orgRegCode.getOrgName();
        String message = "Your code is associated with "
                + orgName
                + ". Is it OK for Britera to share your call history and records with "
                + orgName
                + "?";
        AlertDialog alertDialog = builder.setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                        isShareCallHistoryAndRecords = true;
                        choosePaymentPlanOrCompleteSubscriptionIfCodeAvailable();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                        isShareCallHistoryAndRecords = false;
                        choosePaymentPlanOrCompleteSubscriptionIfCodeAvailable();
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Reads the code back from the stored entity rather than taking a parameter. Gift codes and
     * FreeForever org codes subscribe at once and skip the plan and card pages. Coupons, other org
     * codes and no code open the plan page, with the code, or null, passed as its argument.
     */
    private void choosePaymentPlanOrCompleteSubscriptionIfCodeAvailable() {
        Optional<CreateSignUpCodeFragment.PageInfoEntity> entity =
                pagesStack.findPageEntity(RegistrationPageType.CreateSignUpCode,
                        CreateSignUpCodeFragment.PageInfoEntity.class);
        final RegCode signUpCode = entity.get().getSignUpCode().orNull();
        boolean isSpecialOrgCode = (null != signUpCode)
                && (signUpCode.getRegCodeType() == RegCode.RegCodeType.Organization)
                && (signUpCode.asSubtype(OrgRegCode.class).getOrgCodeType()
                        == OrgRegCode.OrgCodeType.FreeForever);
        boolean isGiftCode =
                (signUpCode != null) && (signUpCode.getRegCodeType() == RegCode.RegCodeType.Gift);

        if (isSpecialOrgCode || isGiftCode) {
            subscribePatient();
        } else {
            openPageForType(RegistrationPageType.CreatePlan,
                    new Function0<BaseRegistrationFragment<?>>() {
                        @Override public BaseRegistrationFragment<?> call() {
                            return new CreatePaymentPlanFragment();
                        }
                    }, new Consumer<BaseRegistrationFragment<?>>() {
                        @Override public void accept(BaseRegistrationFragment<?> fragment)
                                throws Exception {
                            fragment.putArguments(CreatePaymentPlanFragment.createArgs(signUpCode));
                        }
                    });
        }
    }

    /**
     * The POST runs on io, and the progress dialog shows when the chain is subscribed. After the
     * POST completes, andThen registers the app and yields a Token. restoreSession then runs with
     * that token. Back on the main thread, doOnEvent hides the dialog on both completion and
     * error, before the observer reacts.
     */
    public void subscribePatient() {
        rxSubscriptionsAccumulator.add(requestSubscribePatient()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override public void accept(Disposable disposable) throws Exception {
                        showProgressDialog();
                    }
                })
                .andThen(gcmRegistrationManager.registerAppToGcmRx(getApplicationContext()))
                .flatMapCompletable(new Function<Token, Completable>() {
                    @Override public Completable apply(Token token) throws Exception {
                        return userSession.restoreSession(Optional.of(token));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent(new Consumer<Throwable>() {
                    @Override public void accept(Throwable throwable) throws Exception {
                        hideProgressDialog();
                    }
                })
                .subscribeWith(new BriteraErrorAwareDisposableCompletableObserver() {
                    @Override public void onComplete() {
                        // Opens the main screen and finishes this activity, which ends the flow.
                        moveToHomeScreen();
                    }

                    // Any failure that is not a framework API error, including one from
                    // registration or session restore, gets this generic message.
                    @Override public void onUnknownError(Throwable throwable) {
                        showToast(R.string.could_not_compleate_subscription);
                    }

                    @Override public void onBriteraError(BriteraApiException exception) {
                        // This exact server message is shown as the billing-info text. Any other
                        // Britera error message is shown as it is.
                        boolean isInternalError = exception.getMessage().equals("Internal error");
                        if (isInternalError) {
                            showToast(getString(R.string.billing_info_is_invalid));
                        } else {
                            showToast(exception.getMessage());
                        }
                    }
                }));
    }

    private Completable requestSubscribePatient() {
        // The body is serialized with the client's own Gson, so it uses that client's field
        // naming.
        return httpClient.post(ApiService.SlsV2,
                "patient/subscriptions",
                new EntityToJsonUsingGsonSerializer(httpClient.getGson(),
                        composeSubscribePatientRequest()))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Pages never visited have no stored entity, so EMPTY or NO_CODE fills their place. For
     * example, a gift code skips the plan and card pages, and the body then carries EMPTY for
     * both.
     */
    private SubscribePatientRequestBody composeSubscribePatientRequest() {
        CreatePaymentPlanFragment.PageInfoEntity planInfo =
                pagesStack.findPageEntity(RegistrationPageType.CreatePlan,
                        CreatePaymentPlanFragment.PageInfoEntity.class)
                        .or(CreatePaymentPlanFragment.PageInfoEntity.EMPTY);
        CreateCreditCardFragment.PageInfoEntity ccInfo =
                pagesStack.findPageEntity(RegistrationPageType.CreateCreditCard,
                        CreateCreditCardFragment.PageInfoEntity.class)
                        .or(CreateCreditCardFragment.PageInfoEntity.EMPTY);
        CreateSignUpCodeFragment.PageInfoEntity signUpCodeInfo =
                pagesStack.findPageEntity(RegistrationPageType.CreateSignUpCode,
                        CreateSignUpCodeFragment.PageInfoEntity.class)
                        .or(CreateSignUpCodeFragment.PageInfoEntity.NO_CODE);
        return new SubscribePatientRequestBody(planInfo, ccInfo, signUpCodeInfo);
    }

    private void showProgressDialog() {
        // Each call makes a new dialog. Making it non-cancelable stops back from hiding it while
        // the request runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hideProgressDialog() {
        // Dismissing only a showing dialog of a live activity avoids touching a window that is
        // already gone.
        if (!isDestroyed && null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void moveToHomeScreen() {
        PatientMainActivity.start(this);
        finish();
    }

    private void showToast(String text) {
        // Messages that arrive after onDestroy are dropped.
        if (!isDestroyed) Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private void showToast(@StringRes int stringRes) {
        showToast(getString(stringRes));
    }
}
