/*
 * Drives the patient home screen. When shown, it renders the call buttons for the signed-in user
 * and subscribes to language changes and to the session's auth events, re-rendering whenever
 * either fires. PatientHomeScreenView calls back into the package-private methods here for clicks
 * and localized strings. Call, create-account and menu actions are forwarded to the Delegate
 * supplied by the owner. Info-button taps become an alert whose text comes from the provider
 * role's own fields or from built-in string resources. The language listener is added in onShow
 * and removed in onHide, so those two calls must stay paired.
 */
package io.britera.android.patient.modules.home;

import android.content.Context;
import androidx.annotation.StringRes;

import com.nortadex.britera.framework.core.func.Action;
import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.model.User;
import com.nortadex.britera.framework.core.ui.screen.BaseScreen;

import io.britera.android.patient.R;
import io.britera.android.patient.model.PatientUserSession;
import io.britera.android.patient.ui.widget.HomeScreenButtonsContainer;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public final class PatientHomeScreen extends BaseScreen<PatientHomeScreenView> {

    /**
     * Receives the navigation-level actions this screen does not handle itself; the constructor
     * rejects a null delegate.
     */
    public interface Delegate {

        void onCallButtonClicked(HomeScreenButtonsContainer.CallButton callButton);

        void onCreateAccountButtonClicked();

        void onMenuClicked();
    }

    private final PatientUserSession userSession;
    private final LanguageManager languageManager;
    private final Delegate screenDelegate;

    /**
     * Kept as a field so the same instance reaches both addLanguageChangeListener and
     * removeLanguageChangeListener. The null check covers a change arriving while no view is
     * attached.
     */
    private final LanguageManager.LanguageChangeListener languageChangeListener = new LanguageManager.LanguageChangeListener() {

        @Override
        public void onLanguageChanged(LanguageManager.SupportedLanguage actualLanguage) {
            if (getView() != null) {
                getView().onLanguageUpdate();
            }
        }
    };

    /**
     * Session and delegate are checked for null here, but the language manager is not, although
     * onShow, onHide and every localized lookup dereference it.
     */
    public PatientHomeScreen(PatientUserSession userSession, LanguageManager languageManager, Delegate screenDelegate) {
        this.userSession = Preconditions.checkNotNull(userSession);
        this.languageManager = languageManager;
        this.screenDelegate = Preconditions.checkNotNull(screenDelegate);
    }

    @Override
    protected PatientHomeScreenView createView(Context context) {
        return new PatientHomeScreenView(context);
    }

    @Override
    protected void applyStyles(BriteraAppearance appearance) {

    }

    /**
     * The view must exist before the buttons and labels are refreshed. onLanguageUpdate also
     * recomputes the call buttons, so they are built twice on show. The auth subscription's
     * disposable is handed to the screen's disposable bag, which then owns it.
     */
    @Override
    protected void onShow(Context context) {
        super.onShow(context);
        setVisibilityForCallButtons();
        languageManager.addLanguageChangeListener(languageChangeListener);
        getView().onLanguageUpdate();
        // Every auth event, whatever its kind, recomputes the call buttons on the main thread,
        // because the handler touches the view.
        userSession.getAuthEventsPipe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PatientUserSession.AuthEvent>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        addToDisposableBag(disposable);
                    }

                    @Override
                    public void onNext(PatientUserSession.AuthEvent authEvent) {
                        setVisibilityForCallButtons();
                        getView().invalidate();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Builds the input for the button container from the session. With no active user it passes an
     * empty role list, an empty state and false, so the container receives nothing user-specific.
     */
    void setVisibilityForCallButtons() {
        if (userSession.hasActiveUser()) {

            // Relies on hasActiveUser implying that getUser() holds a value.
            User user = userSession.getUser().get();
            boolean isNonNursewisePhone = false;

            // The flag is true only when the user has a nurse phone that differs from both the
            // full and the short number in the string resources. A missing phone, or a match with
            // either resource, leaves it false; for example, a stored phone equal to the short
            // resource yields false.
            if (user.getNursePhone().isPresent()) {
                String userNursePhone = user.getNursePhone().get();
                isNonNursewisePhone = !userNursePhone.equals(getString(R.string.nursewise_phone_number))
                        && !userNursePhone.equals(getString(R.string.nursewise_phone_number_short));
            }

            getView().showCallButtons(
                      user.getProviderRoles(),
                      user.getState(),
                      isNonNursewisePhone
            );
        } else {
            getView().showCallButtons(new ArrayList<>(), "", false);
        }
    }

    @Override
    protected void onHide(Context context) {
        super.onHide(context);
        languageManager.removeLanguageChangeListener(languageChangeListener);
    }

    void onCallButtonClicked(HomeScreenButtonsContainer.CallButton calButtonType) {
        screenDelegate.onCallButtonClicked(calButtonType);
    }

    /**
     * A role carrying both English and Spanish info text always uses its own text. Otherwise
     * Nurse, Diet and Lact show fixed localized resources, and any other role type falls back to
     * the role's own fields.
     */
    void onInfoButtonClicked(HomeScreenButtonsContainer.CallButton calButtonType) {
        if (calButtonType.getRole().getInfoEn() != null && calButtonType.getRole().getInfoEs() != null) {
            showInfoDialogForCustomized(calButtonType);
        } else {
            switch (calButtonType.getRole().getUserRoleType()) {
                case Nurse: {
                    showInfoDialog(languageManager.getLocalizedString(R.string.nurse_info_title),
                            languageManager.getLocalizedString(R.string.nurse_info_body));
                    break;
                }
                case Diet:
                    showInfoDialog(languageManager.getLocalizedString(R.string.dietitian_info_title),
                            languageManager.getLocalizedString(R.string.dietitian_info_body));
                    break;
                case Lact:
                    showInfoDialog(languageManager.getLocalizedString(R.string.lactation_info_title),
                            languageManager.getLocalizedString(R.string.lactation_info_body));
                    break;
                default:
                    showInfoDialogForCustomized(calButtonType);
                    break;
            }
        }
    }

    /**
     * Chooses the English or Spanish pair from the current language. The two ifs never both run
     * because they test opposite values of isSpanish. If the chosen language's title or body is
     * null or empty, no dialog appears.
     */
    private void showInfoDialogForCustomized(HomeScreenButtonsContainer.CallButton calButtonType) {
        boolean isSpanish = languageManager.getCurrentLanguage().equals(LanguageManager.PatientSupportedLanguage.Spanish);
        User.ProviderRole role = calButtonType.getRole();

        if (!isSpanish && StringUtils.isNotEmpty(role.getTitleEn())
                && StringUtils.isNotEmpty(role.getInfoEn())) {
            // The regex matches a stored literal backslash followed by n. In the body it becomes a
            // real line break; in the title it is removed.
            showInfoDialog(role.getTitleEn().replaceAll("\\\\n", ""), role.getInfoEn().replaceAll("\\\\n", "\n"));
        }
        if (isSpanish && StringUtils.isNotEmpty(role.getTitleEs())
                && StringUtils.isNotEmpty(role.getInfoEs())) {
            showInfoDialog(role.getTitleEs().replaceAll("\\\\n", ""), role.getInfoEs().replaceAll("\\\\n", "\n"));
        }
    }

    void onCreateAccountButtonClicked() {
        screenDelegate.onCreateAccountButtonClicked();
    }

    private void showInfoDialog(String title, String message) {
        showAlert(title, message, true, Action.EMPTY);
    }

    void onMenuLabelClick() {
        screenDelegate.onMenuClicked();
    }

    /**
     * Lets the view read its labels from the same language manager the screen uses for dialogs.
     */
    String getLocalizedString(@StringRes int stringResourceId) {
        return languageManager.getLocalizedString(stringResourceId);
    }
}
