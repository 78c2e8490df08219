/*
 * Runs a multi-page patient sign-up flow inside one activity. goToNextPage receives the current
 * page and the data entered on it, stores that data on the page's node in a shared page stack, and
 * picks the next page. The type of sign-up code decides which alerts appear, whether a consent
 * question is asked, and whether the plan and card pages are shown. Once the last needed page is
 * submitted, the stored page data becomes one create request, and then push registration and
 * sign-in run in sequence behind a progress dialog. Pending requests are held in a composite
 * disposable that is cleared in onDestroy.
 */
package io.britera.android.patient.modules.registration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.rx.BriteraErrorAwareDisposableSingleObserver;
import com.nortadex.britera.framework.core.func.Function0;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.Token;
import com.nortadex.britera.framework.core.model.User;
import com.nortadex.britera.framework.core.model.promocode.GiftRegCode;
import com.nortadex.britera.framework.core.model.promocode.OrgRegCode;
import com.nortadex.britera.framework.core.model.promocode.RegCode;
import com.nortadex.britera.framework.core.serializer.EntityToJsonUsingGsonSerializer;
import com.nortadex.britera.framework.core.ui.navigation.UIRouter;

import io.britera.android.patient.PatientApp;
import io.britera.android.patient.R;
import io.britera.android.patient.analytics.FabricAnalyticsKit;
import io.britera.android.patient.model.PatientUserSession;
import io.britera.android.patient.model.entity.CreateNewPatientRequestBody;
import io.britera.android.patient.model.entity.PatientLoginRequest;
import io.britera.android.patient.modules.main.AppUpdateCoordinator;
import io.britera.android.patient.modules.main.PatientMainActivity;
import io.britera.android.patient.services.GcmRegistrationManager;
import io.britera.android.patient.ui.widget.GeneralDialog;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public final class PatientUserRegistrationActivity extends AppCompatActivity implements RegistrationFlowNavigator {

    private static final String TAG = PatientUserRegistrationActivity.class.getCanonicalName();

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;

    private PatientUserSession userSession;
    private AppUpdateCoordinator appUpdateCoordinator;
    /**
     * Holds one node per page type, with its fragment and the data submitted on it, plus the
     * history of opened page types; composeCreatePatientRequest and signIn read the submitted data
     * back from here.
     */
    private RegistrationPagesStack pagesStack = new RegistrationPagesStack();
    // this flag helps to understand whether user has accepted sharing call records with associated organization or not
    public boolean isShareCallHistoryAndRecords;
    private ProgressDialog progressDialog;
    private GcmRegistrationManager gcmRegistrationManager;
    /**
     * Set in onDestroy so late callbacks from the request chain skip toasts and dialog dismissal
     * on a dead window.
     */
    private boolean isDestroyed;
    /**
     * Every request chain is added here so disposing it in onDestroy stops callbacks to this
     * activity.
     */
    private CompositeDisposable rxSubscriptionsAccumulator;
    private BriteraHttpClient httpClient;
    private UIRouter uiRouter;

    /**
     * With REORDER_TO_FRONT, an instance already in the task is brought forward instead of a
     * second one being stacked on top.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, PatientUserRegistrationActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(starter);
    }

    /**
     * Must run before anything that uses appUpdateCoordinator or the disposable, which is why
     * onCreate calls it before setting the layout.
     */
    private void obtainDependencies() {
        PatientApp patientApp = PatientApp.getInstance();
        this.uiRouter = UIRouter.Instance;
        this.appUpdateCoordinator = new AppUpdateCoordinator(this, uiRouter, patientApp.getAppUpdateChecker());
        this.userSession = patientApp.getUserSession();
        this.gcmRegistrationManager = patientApp.getGcmRegistrationManager();
        this.httpClient = patientApp.getHttpClient();
        this.rxSubscriptionsAccumulator = new CompositeDisposable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens only while the activity is in the foreground and checks again on every resume;
        // onPause stops the listening.
        appUpdateCoordinator.startListeningForAppUpdates();
        appUpdateCoordinator.checkAppForUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();
        appUpdateCoordinator.stopListeningForAppUpdates();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GcmRegistrationManager.checkForPlayServices(this);
        obtainDependencies();
        isDestroyed = false;
        setContentView(R.layout.activity_registration);
        ButterKnife.bind(this);
        initToolbar();
        // Marks the start time that the timeline event sent in onStop is measured from.
        FabricAnalyticsKit.instance.initStartTime();
        // The flow always opens on the account page; each later page is opened from goToNextPage.
        openPageForType(RegistrationPageType.CreateAccount, new Function0<BaseRegistrationFragment<?>>() {
            @Override
            public BaseRegistrationFragment<?> call() {
                return new CreateAccountFragment();
            }
        });
    }

    @Override
    protected void onStop() {
        // The analytics reports are sent on every stop, including when the user leaves mid-flow.
        FabricAnalyticsKit.instance.sendAnswerLogRegistrationScreens();
        FabricAnalyticsKit.instance.sendAnswerLogLanguage(this);
        FabricAnalyticsKit.instance.sendAnswerLogTimeline();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        rxSubscriptionsAccumulator.dispose();
    }

    private void initToolbar() {
        toolbarTitle.setText(R.string.registration_title);
        toolbar.setNavigationIcon(R.drawable.arrow_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPreviousPage();
            }
        });
    }

    private void showFragment(BaseRegistrationFragment<?> fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment, fragment.getPageTag())
                .commit();
    }

    private void openPageForType(RegistrationPageType pageType, Function0<BaseRegistrationFragment<?>> fragmentProvider) {
        openPageForType(pageType, fragmentProvider, null);
    }

    /**
     * Records the page for analytics, reuses the fragment already stored for the type or creates
     * and stores a new one, runs the optional initializer, then shows the page and pushes its
     * type. The initializer runs on reused fragments too, so arguments are refreshed on every
     * visit. An exception from the initializer is logged and the page is still shown.
     */
    private void openPageForType(RegistrationPageType pageType,
                                 Function0<BaseRegistrationFragment<?>> fragmentProvider,
                                 Consumer<BaseRegistrationFragment<?>> fragmentInitializer) {
        FabricAnalyticsKit.instance.setLastRegistrationPage(pageType);
        Optional<BaseRegistrationFragment<?>> pageOpt = pagesStack.findPageByType(pageType);
        BaseRegistrationFragment<?> fragment;
        if (pageOpt.isPresent()) {
            fragment = pageOpt.get();
        } else {
            fragment = fragmentProvider.call();
            pagesStack.add(new RegistrationPagesStack.PageNode(fragment)); // We don't know any data, so just store reference of page node
        }
        if (fragmentInitializer != null) {
            try {
                fragmentInitializer.accept(fragment);
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }
        showFragment(fragment);
        pagesStack.push(pageType);
    }

    /**
     * Hides the keyboard only when a view has focus, because the window token comes from the
     * focused view.
     */
    private void hideSoftKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        goToPreviousPage();
    }

    /**
     * Shows the page the stack reports as top-most, or closes the registration screen when it
     * reports none; used by both the toolbar arrow and the back key.
     */
    private void goToPreviousPage() {
        hideSoftKeyboard();
        Optional<RegistrationPagesStack.PageNode> previousPageNodeOptional = pagesStack.getTopMostPage();
        if (previousPageNodeOptional.isPresent()) {
            showFragment(previousPageNodeOptional.get().getPage());
        } else {
            finish();
        }
    }

    @Override
    public void goToNextPage(BaseRegistrationFragment<?> fragment, final Object pageInfoEntity) {
        hideSoftKeyboard();
        RegistrationPageType pageType = fragment.getPageType();
        Optional<RegistrationPagesStack.PageNode> pageNodeOptional = pagesStack.findPageNodeByType(pageType);
        if (pageNodeOptional.isPresent()) {
            RegistrationPagesStack.PageNode pageNode = pageNodeOptional.get();
            pageNode.setPageInfoEntity(pageInfoEntity);
        }
        if (pageType == RegistrationPageType.CreateAccount) {
            openPageForType(RegistrationPageType.CreateSignUpCode, new Function0<BaseRegistrationFragment<?>>() {
                @Override
                public BaseRegistrationFragment<?> call() {
                    return new CreateSignUpCodeFragment();
                }
            });
        } else if (pageType == RegistrationPageType.CreateSignUpCode) {
            // The sign-up code page always submits this entity type; the cast depends on that.
            CreateSignUpCodeFragment.PageInfoEntity signUpCodePageInfo = (CreateSignUpCodeFragment.PageInfoEntity) pageInfoEntity;
            isShareCallHistoryAndRecords = false;
            Optional<RegCode> optionalRegCode = signUpCodePageInfo.getSignUpCode();
            if (!optionalRegCode.isPresent()) {
                // Means that user didn't provide any sign up code
                progressToBasicInfoPage();
            } else {
                goToBasicInfoPageForSignUpCode(optionalRegCode.get());
            }
        } else if (pageType == RegistrationPageType.CreateBasicInfo) {
            openPageForType(RegistrationPageType.AreYouPregnant, new Function0<BaseRegistrationFragment<?>>() {
                @Override
                public BaseRegistrationFragment<?> call() {
                    return new AreYouPregnantFragment();
                }
            });
        } else if (pageType == RegistrationPageType.AreYouPregnant) {
            AreYouPregnantFragment.PageInfoEntity areYouPregnantEntity = (AreYouPregnantFragment.PageInfoEntity) pageInfoEntity;
            if (areYouPregnantEntity.hasData()) {
                choosePaymentPlanOrCompleteRegistrationIfCodeAvailable();
            } else {
                openPageForType(RegistrationPageType.TellUsAboutYourChild, new Function0<BaseRegistrationFragment<?>>() {
                    @Override
                    public BaseRegistrationFragment<?> call() {
                        return new TellUsAboutYourChildFragment();
                    }
                });
            }
        } else if (pageType == RegistrationPageType.TellUsAboutYourChild) {
            choosePaymentPlanOrCompleteRegistrationIfCodeAvailable();
        } else if (pageType == RegistrationPageType.CreatePlan) {
            openPageForType(RegistrationPageType.CreateCreditCard, new Function0<BaseRegistrationFragment<?>>() {
                @Override
                public BaseRegistrationFragment<?> call() {
                    return new CreateCreditCardFragment();
                }
            });
        } else if (pageType == RegistrationPageType.CreateCreditCard) {
            createPatient();
        } else {
            Log.e(TAG, "Should never happen. Unknown registration page type -> " + pageType);
        }
    }

    /**
     * Free-forever or SDK organization codes and gift codes skip payment, so the patient is
     * created at once. Any other case, including a coupon or no code, opens the plan page with the
     * code, which may be null, as arguments. Example: a gift code submitted after the child page
     * goes straight to createPatient with empty plan and card data.
     */
    private void choosePaymentPlanOrCompleteRegistrationIfCodeAvailable() {
        CreateSignUpCodeFragment.PageInfoEntity pageEntityOpt =
                pagesStack.findPageEntity(RegistrationPageType.CreateSignUpCode, CreateSignUpCodeFragment.PageInfoEntity.class).get();
        final RegCode signUpCode = pageEntityOpt.getSignUpCode().orNull();
        boolean hasFreeForeverCode = signUpCode != null
                                 && signUpCode.getRegCodeType() == RegCode.RegCodeType.Organization
                                 && signUpCode.asSubtype(OrgRegCode.class).getOrgCodeType() == OrgRegCode.OrgCodeType.FreeForever;
        boolean hasSdkCode = signUpCode != null
                             && signUpCode.getRegCodeType() == RegCode.RegCodeType.Organization
                             && signUpCode.asSubtype(OrgRegCode.class).getOrgCodeType() == OrgRegCode.OrgCodeType.Sdk;
        boolean hasGiftCode = signUpCode != null && signUpCode.getRegCodeType() == RegCode.RegCodeType.Gift;
        if (hasFreeForeverCode || hasSdkCode || hasGiftCode) {
            createPatient();
        } else {
            openPageForType(RegistrationPageType.CreatePlan, new Function0<BaseRegistrationFragment<?>>() {
                @Override
                public BaseRegistrationFragment<?> call() {
                    return new CreatePaymentPlanFragment();
                }
            }, new Consumer<BaseRegistrationFragment<?>>() { // pass the sign up code to the plan page
                @Override
                public void accept(BaseRegistrationFragment<?> fragment) throws Exception {
                    fragment.putArguments(CreatePaymentPlanFragment.createArgs(signUpCode));
                }
            });
        }
    }

    /**
     * A coupon goes straight to basic info. A gift shows a congratulation alert first. A
     * free-forever organization code shows the alert and then the consent question. Other
     * organization codes go directly to the consent question.
     */
    private void goToBasicInfoPageForSignUpCode(final RegCode signUpCode) {
        RegCode.RegCodeType regCodeType = signUpCode.getRegCodeType();
        if (regCodeType == RegCode.RegCodeType.Coupon) {
            progressToBasicInfoPage();
        } else if (regCodeType == RegCode.RegCodeType.Gift) {
            GiftRegCode giftRegCode = signUpCode.asSubtype(GiftRegCode.class);
            String alertMessage = "Welcome to the Britera family!"
                    + " You have redeemed a gift of free Britera for " + giftRegCode.getGiftType() + "."
                    + "\n\nTo get started, you just need to finish creating your account.";
            showSignUpCodeAlert(alertMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progressToBasicInfoPage();
                }
            });
        } else if (regCodeType == RegCode.RegCodeType.Organization) {
            final OrgRegCode orgRegCode = signUpCode.asSubtype(OrgRegCode.class);
            OrgRegCode.OrgCodeType orgCodeType = orgRegCode.getOrgCodeType();
            if (orgCodeType == OrgRegCode.OrgCodeType.FreeForever) {
                String alertMessage = "Welcome to the Britera family!"
                        + "  Your association with " + orgRegCode.getOrgName() + " grants you access to Britera."
                        + "\n\nTo get started, you just need to finish creating your account.";
                showSignUpCodeAlert(alertMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToBasicInfoOrganization(orgRegCode);
                    }
                });
            } else {
                goToBasicInfoOrganization(orgRegCode);
            }
        }
    }

    /**
     * The flow continues only from the positive button's listener.
     */
    private void showSignUpCodeAlert(String message, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Congratulations!")
                .setMessage(message)
                .setPositiveButton("Let's Go", okListener);
        alertBuilder.create().show();
    }

    /**
     * Either answer leads to basic info; the chosen answer is stored in
     * isShareCallHistoryAndRecords for the create request.
     */
    private void goToBasicInfoOrganization(final OrgRegCode orgRegCode) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        String orgName = orgRegCode.getOrgName();
        dialogBuilder.setMessage("Your code is associated with "
                + orgName
                + ". Is it OK for Britera to share your call history and records with " + orgName + "?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isShareCallHistoryAndRecords = true;
                        progressToBasicInfoPage();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isShareCallHistoryAndRecords = false;
                        progressToBasicInfoPage();
                    }
                })
                .create()
                .show();
    }

    private void progressToBasicInfoPage() {
        openPageForType(RegistrationPageType.CreateBasicInfo, new Function0<BaseRegistrationFragment<?>>() {
            @Override
            public BaseRegistrationFragment<?> call() {
                return new CreateBasicInfoFragment();
            }
        });
    }

    /**
     * The patient create call runs on the io scheduler. When it completes, push registration
     * yields a token, and that token is used to sign in with the account page's email and
     * password. The progress dialog opens at subscription and closes on the main thread on success
     * or failure. Success shows the welcome dialog; failures become toasts.
     */
    public void createPatient() {
        rxSubscriptionsAccumulator.add(
                // register user, then register to GCM and sign in with the obtained token
                registerNewPatient()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                showProgressDialog();
                            }
                        })
                        .andThen(gcmRegistrationManager.registerAppToGcmRx(getApplicationContext()))
                        .flatMap(new Function<Token, SingleSource<User>>() {
                            @Override
                            public SingleSource<User> apply(Token token) throws Exception {
                                return signIn(token);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnEvent(new BiConsumer<User, Throwable>() {
                            @Override
                            public void accept(User user, Throwable throwable) throws Exception {
                                hideProgressDialog();
                            }
                        })
                        .subscribeWith(new BriteraErrorAwareDisposableSingleObserver<User>() {
                            @Override
                            public void onSuccess(User user) {
                                showWelcomeDialog();
                            }

                            @Override
                            public void onBriteraError(BriteraApiException e) {
                                // "Internal error" is shown to the user as invalid billing info
                                if (e.getMessage().equals("Internal error")) {
                                    showToast(getString(R.string.billing_info_is_invalid));
                                } else {
                                    showToast(e.getMessage());
                                }
                            }

                            @Override
                            public void onUnknownError(Throwable e) {
                                showToast(R.string.could_not_complete_registration);
                            }
                        })
        );
    }

    /**
     * The button listener clears the dismiss listener before dismissing so moveToHomeScreen does
     * not run twice. Any other dismissal goes through the dismiss listener and also moves home.
     */
    private void showWelcomeDialog() {
        final GeneralDialog generalDialog = new GeneralDialog(this,
                "Welcome to peace of mind!",
                "You now have unlimited access to help from Britera providers."
                        + "\n\n\nTap below to go to the main menu.",
                "Main Menu");
        generalDialog.setOnClickButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generalDialog.setOnDismissListener(null);
                generalDialog.dismiss();
                moveToHomeScreen();
            }
        });
        generalDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                generalDialog.hide();
                moveToHomeScreen();
            }
        });
        generalDialog.show();
    }

    /**
     * Builds the request body when called, so it uses the page data stored at the time
     * createPatient runs.
     */
    private Completable registerNewPatient() {
        CreateNewPatientRequestBody requestBody = composeCreatePatientRequest();
        return httpClient.post(ApiService.SlsV1, "patient/create", new EntityToJsonUsingGsonSerializer(httpClient.getGson(), requestBody))
                .subscribeOn(Schedulers.io());
    }

    /**
     * The account, sign-up code, basic info and pregnancy entities are required. The child entity
     * is forced to EMPTY when the pregnancy page has data, even if child data was entered before.
     * Plan and card default to EMPTY when a code skipped those pages.
     */
    private CreateNewPatientRequestBody composeCreatePatientRequest() {
        CreateAccountFragment.PageInfoEntity accountEntity = pagesStack.findPageEntity(
                RegistrationPageType.CreateAccount, CreateAccountFragment.PageInfoEntity.class)
                .get();
        CreateSignUpCodeFragment.PageInfoEntity signUpCodeEntity = pagesStack.findPageEntity(
                RegistrationPageType.CreateSignUpCode, CreateSignUpCodeFragment.PageInfoEntity.class)
                .get();
        CreateBasicInfoFragment.PageInfoEntity basicInfoEntity = pagesStack.findPageEntity(
                RegistrationPageType.CreateBasicInfo, CreateBasicInfoFragment.PageInfoEntity.class)
                .get();
        AreYouPregnantFragment.PageInfoEntity areYouPregnantEntity = pagesStack.findPageEntity(
                RegistrationPageType.AreYouPregnant, AreYouPregnantFragment.PageInfoEntity.class)
                .get();
        TellUsAboutYourChildFragment.PageInfoEntity tellUsAboutYourChildEntity = areYouPregnantEntity.hasData()
                ? TellUsAboutYourChildFragment.PageInfoEntity.EMPTY
                : pagesStack.findPageEntity(RegistrationPageType.TellUsAboutYourChild, TellUsAboutYourChildFragment.PageInfoEntity.class)
                        .or(TellUsAboutYourChildFragment.PageInfoEntity.EMPTY);
        CreatePaymentPlanFragment.PageInfoEntity createPaymentPlanEntity = pagesStack.findPageEntity(
                RegistrationPageType.CreatePlan, CreatePaymentPlanFragment.PageInfoEntity.class)
                .or(CreatePaymentPlanFragment.PageInfoEntity.EMPTY);
        CreateCreditCardFragment.PageInfoEntity createCreditCardEntity = pagesStack.findPageEntity(
                RegistrationPageType.CreateCreditCard, CreateCreditCardFragment.PageInfoEntity.class)
                .or(CreateCreditCardFragment.PageInfoEntity.EMPTY);
        return new CreateNewPatientRequestBody(
                accountEntity,
                signUpCodeEntity,
                basicInfoEntity,
                areYouPregnantEntity,
                tellUsAboutYourChildEntity,
                createPaymentPlanEntity,
                createCreditCardEntity,
                isShareCallHistoryAndRecords
        );
    }

    /**
     * Not cancelable, so the user cannot leave while the chain runs; a new dialog is created on
     * every call.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (!isDestroyed && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Fails the chain with an error instead of signing in when the account page data is missing.
     */
    private Single<User> signIn(Token token) {
        Optional<CreateAccountFragment.PageInfoEntity> accountEntity =
                pagesStack.findPageEntity(RegistrationPageType.CreateAccount, CreateAccountFragment.PageInfoEntity.class);
        if (accountEntity.isPresent()) {
            return userSession.signIn(new PatientLoginRequest(
                    accountEntity.get().getEmail(),
                    accountEntity.get().getPassword(),
                    token));
        }
        return Single.error(new Exception("Email or Password info is missing."));
    }

    /**
     * Clears the last registration page in analytics so a completed sign-up is not reported as
     * stopping on a page.
     */
    private void moveToHomeScreen() {
        FabricAnalyticsKit.instance.setLastRegistrationPage(null);
        PatientMainActivity.start(this);
        finish();
    }

    private void showToast(String message) {
        if (!isDestroyed) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    private void showToast(@StringRes int messageResId) {
        showToast(getString(messageResId));
    }

}
