/*
 * Lets a patient sign in with email and password, then opens the main activity. The flow validates
 * input, shows a blocking spinner, obtains a push token, sends a login request carrying it, and
 * checks the returned role. Non-patient users are cleared from the session and stay here. The
 * remember-me checkbox and email are written to app preferences in onStop and read back in
 * onCreate through PageState. Rx work is collected in one CompositeDisposable that is disposed in
 * onDestroy, and obtainDependencies must run before any other lifecycle step uses the fields it
 * sets.
 */
package io.britera.android.patient.modules.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiException;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.rx.BriteraErrorAwareDisposableSingleObserver;
import com.nortadex.britera.framework.core.api.storage.KeyValueStorage;
import com.nortadex.britera.framework.core.func.Consumer;
import com.nortadex.britera.framework.core.func.Function1;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.Token;
import com.nortadex.britera.framework.core.model.User;
import com.nortadex.britera.framework.core.serializer.JsonSerializable;
import com.nortadex.britera.framework.core.ui.navigation.UIRouter;

import io.britera.android.patient.PatientApp;
import io.britera.android.patient.R;
import io.britera.android.patient.model.PatientUserSession;
import io.britera.android.patient.model.entity.PatientLoginRequest;
import io.britera.android.patient.modules.main.AppUpdateCoordinator;
import io.britera.android.patient.modules.main.PatientMainActivity;
import io.britera.android.patient.modules.registration.PatientUserRegistrationActivity;
import io.britera.android.patient.preferences.AppPreferences;
import io.britera.android.patient.services.GcmRegistrationManager;
import io.britera.android.patient.ui.PatientForgotPasswordActivity;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;

import org.apache.commons.lang3.StringUtils;

public final class PatientLoginActivity extends AppCompatActivity {

    /**
     * Also serves as the prefix for PersistablePageState's storage keys.
     */
    public static final String TAG = PatientLoginActivity.class.getSimpleName();
    /**
     * The length check is inclusive: a 6-character password passes and a 5-character one fails.
     */
    private static final int MINIMUM_PASSWORD_LENGTH = 6;

    /**
     * Filled by ButterKnife.bind in onCreate and null before that call.
     */
    @BindView(R.id.email_edittext)
    EditText emailEditTextView;

    @BindView(R.id.password_edittext)
    EditText passwordEditTextView;

    @BindView(R.id.remember_me_checkbox)
    CheckBox rememberMeCheckbox;

    private PatientUserSession userSession;
    private UIRouter uiRouter;
    private AppPreferences appPrefs;
    private AppUpdateCoordinator appUpdateCoordinator;
    private CompositeDisposable rxSubscriptionsAccumulator;
    private GcmRegistrationManager gcmRegistrationManager;
    private Toast toast;
    private Dialog dialog;

    /**
     * Returns the remembered email, or an empty string when no page state is stored, so callers
     * never receive null.
     */
    public static String getPersistedEmail(AppPreferences appPrefs) {
        return PageState.restorePersisted(appPrefs)
                .map(new Function1<PageState, String>() {

                    @Override
                    public String call(PageState pageState) {
                        return pageState.getEmail();
                    }
                })
                .or("");
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PatientLoginActivity.class);
        context.startActivity(intent);
    }

    @OnClick(R.id.forgetPasswordButton)
    void forgotPassword() {
        PatientForgotPasswordActivity.start(this);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @OnClick(R.id.noAccountButton)
    void registerNewUser() {
        PatientUserRegistrationActivity.start(this);
    }

    @OnClick(R.id.loginButton)
    public void onSignInButtonClicked() {
        signIn();
    }

    /**
     * Creates a new AppUpdateCoordinator and CompositeDisposable for each activity instance; the
     * other fields come from PatientApp.
     */
    private void obtainDependencies() {
        PatientApp app = PatientApp.getInstance();
        uiRouter = UIRouter.Instance;
        appUpdateCoordinator = new AppUpdateCoordinator(this, uiRouter, app.getAppUpdateChecker());
        rxSubscriptionsAccumulator = new CompositeDisposable();
        userSession = PatientApp.getInstance().getUserSession();
        appPrefs = PatientApp.getAppPrefs();
        gcmRegistrationManager = PatientApp.getInstance().getGcmRegistrationManager();
    }

    /**
     * ButterKnife.bind must follow setContentView and precede restoreFieldsState, because the
     * restore writes into the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        obtainDependencies();
        GcmRegistrationManager.checkForPlayServices(this);
        setContentView(R.layout.login_screen);
        ButterKnife.bind(this);
        restoreFieldsState();
    }

    /**
     * Listening for updates is active only between onResume and onPause, and a fresh check starts
     * on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        appUpdateCoordinator.startListeningForAppUpdates();
        appUpdateCoordinator.checkAppForUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();
        appUpdateCoordinator.stopListeningForAppUpdates();
    }

    /**
     * Closes a spinner that may still be showing and disposes the subscriptions, so a login
     * finishing after destruction cannot reach this activity's callbacks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingSpinner();
        this.rxSubscriptionsAccumulator.dispose();
    }

    /**
     * Fills the fields only when a page state was persisted; otherwise they keep their layout
     * defaults.
     */
    private void restoreFieldsState() {
        PageState.restorePersisted(appPrefs)
                .doOnPresent(new Consumer<PageState>() {

                    @Override
                    public void accept(PageState pageState) {
                        emailEditTextView.setText(pageState.getEmail());
                        rememberMeCheckbox.setChecked(pageState.isRememberMe());
                    }
                });
        PageState.restorePersisted(appPrefs)
                .doOnPresent(new Consumer<PageState>() {

                    @Override
                    public void accept(PageState pageState) {
                        emailEditTextView.setText(pageState.getEmail());
                        rememberMeCheckbox.setChecked(pageState.isRememberMe());
                    }
                });
    }

    /**
     * Runs on every stop. A checked box stores true plus the current email, while an unchecked box
     * erases any stored state, so an earlier remembered email is forgotten.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (rememberMeCheckbox.isChecked()) {
            new PatientLoginActivity.PageState(true, text(emailEditTextView)).persist(appPrefs);
        } else {
            PageState.clearPersisted(appPrefs);
        }
    }

    /**
     * validateUserInput returns true when input is invalid, so this early return happens after its
     * toast has been shown.
     */
    private void signIn() {
        if (validateUserInput()) {
            return;
        }
        final String email = text(emailEditTextView);
        final String password = text(passwordEditTextView);
        showLoadingSpinner();
        // Token registration runs first and its result feeds the sign-in request through flatMap,
        // so a failure to get a token skips sign-in and goes to the error callbacks.
        this.rxSubscriptionsAccumulator.add(
                gcmRegistrationManager
                        .registerAppToGcmRx(getApplicationContext())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Function<Token, SingleSource<User>>() {

                            @Override
                            public SingleSource<User> apply(Token token) throws Exception {
                                return userSession.signIn(new PatientLoginRequest(email, password, token));
                            }
                        })
                        .doOnEvent(new BiConsumer<User, Throwable>() {

                            // doOnEvent fires on both success and error, so the spinner is
                            // dismissed before the result is handled either way.
                            @Override
                            public void accept(User user, Throwable error) throws Exception {
                                dismissLoadingSpinner();
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new BriteraErrorAwareDisposableSingleObserver<User>() {

                            @Override
                            public void onSuccess(User user) {
                                // Only the Patient role may continue. Any other role has its
                                // persisted user cleared from the session and gets a refusal
                                // toast.
                                if (user.getUserRole() == User.UserRoleType.Patient) {
                                    navigateToHomePage();
                                } else {
                                    userSession.clearPersistedUser();
                                    showToast(R.string.not_alowed_use_app);
                                }
                            }

                            // Server error messages and any other Throwable's message are shown
                            // as-is in a long toast.
                            @Override
                            public void onBriteraError(BriteraApiException briteraError) {
                                showToast(briteraError.getMessage());
                            }

                            @Override
                            public void onUnknownError(Throwable throwable) {
                                showToast(throwable.getMessage());
                            }
                        })
        );
    }

    /**
     * Cancels the previous toast first, so rapid messages replace one another instead of queuing.
     */
    private void showToast(String msg) {
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(PatientLoginActivity.this, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * The email is only checked for being non-empty; for example, email "a" with password "secret"
     * passes both checks.
     */
    private boolean validateUserInput() {
        final String email = text(emailEditTextView);
        final String password = text(passwordEditTextView);

        if (email.isEmpty()) {
            showToast(getString(R.string.invalid_email));
            return true;
        }
        if (password.length() < MINIMUM_PASSWORD_LENGTH) {
            showToast(getString(R.string.invalid_password));
            return true;
        }

        return false;
    }

    /**
     * The dialog is stored so dismissLoadingSpinner can close it. setCancelable(false) keeps the
     * back key from hiding it while the request runs.
     */
    private void showLoadingSpinner() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(this.getString(R.string.progress_dialog_loading_message));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Nulls the field after dismissing, so a second call, such as the one from onDestroy after
     * doOnEvent, does nothing.
     */
    private void dismissLoadingSpinner() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Finishes this activity so that going back from the main activity does not return to the
     * login form.
     */
    private void navigateToHomePage() {
        finish();
        PatientMainActivity.start(this);

    }

    /**
     * JSON snapshot of the login form stored in AppPreferences under PAGE_TAG, holding the boolean
     * under REMEMBER_ME and the email under EMAIL.
     */
    public static class PageState implements JsonSerializable {

        public static final String PAGE_TAG = "PatientLogin";
        private static final String REMEMBER_ME_KEY = "REMEMBER_ME";
        private static final String EMAIL_KEY = "EMAIL";

        private final boolean isRememberMe;
        private final String email;

        public PageState(boolean isRememberMe, String email) {
            this.isRememberMe = isRememberMe;
            this.email = email;
        }

        /**
         * Empty when nothing is stored under PAGE_TAG. When a value is stored, both keys are read,
         * so each must be present.
         */
        static Optional<PageState> restorePersisted(AppPreferences appPreferences) {
            return appPreferences.getPageState(PAGE_TAG)
                    .map(new Function1<JsonObject, PageState>() {

                        @Override
                        public PageState call(JsonObject jsonObject) {
                            return new PageState(jsonObject.get(REMEMBER_ME_KEY).getAsBoolean(),
                                    jsonObject.get(EMAIL_KEY).getAsString());
                        }
                    });
        }

        static void clearPersisted(AppPreferences appPreferences) {
            appPreferences.removePageState(PAGE_TAG);
        }

        public void persist(AppPreferences appPreferences) {
            appPreferences.savePageState(PAGE_TAG, this);
        }

        boolean isRememberMe() {
            return isRememberMe;
        }

        /**
         * A null email is returned as an empty string.
         */
        String getEmail() {
            return StringUtils.defaultString(email);
        }

        /**
         * Writes the same two keys that restorePersisted reads back.
         */
        @Override
        public JsonObject toJson() {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty(REMEMBER_ME_KEY, isRememberMe);
            jsonObject.addProperty(EMAIL_KEY, email);

            return jsonObject;
        }
    }

    /**
     * Holds the same two fields as PageState but lives in a KeyValueStorage under a single key
     * prefixed with the activity name, for example
     * "PatientLoginActivity.PERSISTED_PAGE_STATE_KEY". Its JSON keys carry the same prefix.
     */
    public static class PersistablePageState implements JsonSerializable {

        private static final String PERSISTED_PAGE_STATE_KEY = TAG + ".PERSISTED_PAGE_STATE_KEY";
        private static final String REMEMBER_ME_KEY = TAG + ".REMEMBER_ME_KEY";
        private static final String EMAIL_KEY = TAG + ".EMAIL_KEY";

        private final boolean isRememberMe;
        private final String email;

        public PersistablePageState(boolean isRememberMe, String email) {
            this.isRememberMe = isRememberMe;
            this.email = email;
        }

        static Optional<PersistablePageState> restorePersisted(KeyValueStorage appPreferences) {
            return appPreferences.getJsonObject(PERSISTED_PAGE_STATE_KEY)
                    .map(new Function1<JsonObject, PersistablePageState>() {

                        @Override
                        public PersistablePageState call(JsonObject jsonObject) {
                            return new PersistablePageState(jsonObject.get(REMEMBER_ME_KEY).getAsBoolean(),
                                    jsonObject.get(EMAIL_KEY).getAsString());
                        }
                    });
        }

        static void clearPersisted(KeyValueStorage appPreferences) {
            appPreferences.remove(PERSISTED_PAGE_STATE_KEY);
        }

        public void persist(KeyValueStorage appPreferences) {
            appPreferences.saveJson(PERSISTED_PAGE_STATE_KEY, this);
        }

        boolean isRememberMe() {
            return isRememberMe;
        }

        String getEmail() {
            return StringUtils.defaultString(email);
        }

        @Override
        public JsonObject toJson() {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty(REMEMBER_ME_KEY, isRememberMe);
            jsonObject.addProperty(EMAIL_KEY, email);

            return jsonObject;
        }
    }

    /**
     * Returns the field's current text as a String; an empty field gives "".
     */
    private static String text(TextView textView) {
        return textView.getText().toString();
    }

    /**
     * Resolves the resource through the activity's own resources, then shows it like any other
     * message.
     */
    private void showToast(@StringRes int stringResId) {
        this.showToast(getString(stringResId));
    }
}
