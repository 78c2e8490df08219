package com.nortadex.britera.framework.core.ui.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import androidx.annotation.StringRes;
import android.widget.Toast;

import com.nortadex.britera.framework.core.func.Action;
import com.nortadex.britera.framework.core.func.Function1;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.ui.screen.BaseScreen;
import com.wealthfront.magellan.BaseScreenView;
import com.wealthfront.magellan.HistoryRewriter;
import com.wealthfront.magellan.Navigator;
import com.wealthfront.magellan.Screen;
import com.wealthfront.magellan.transitions.NoAnimationTransition;
import com.wealthfront.magellan.transitions.Transition;

/**
 * The one screen navigator of the process, shared by every host activity. A host activity hands
 * this navigator to Magellan (its createNavigator returns getNavigator()), and Magellan then binds
 * the navigator to that activity while it lives. Toasts, alerts and the loading spinner are shown
 * on the activity of the current screen.
 */
public enum UIRouter {
    Instance;

    /**
     * Pass to push(Screen, Transition) to show the screen without an animation.
     */
    public static final Transition NO_ANIMATION_TRANSITION = new NoAnimationTransition();

    /**
     * The history starts with an empty screen until a host activity puts its first screen in place.
     */
    private final Navigator navigator = Navigator.withRoot(new EmptyScreen()).build();

    /**
     * At most one spinner at a time. Null while none is shown.
     */
    private ProgressDialog loadingSpinner;

    public Navigator getNavigator() {
        return navigator;
    }

    /**
     * The activity showing the current screen, or null when no activity shows the navigator's
     * screens (before the first host activity is created or after it is destroyed).
     */
    public Activity getCurrentActivity() {
        return navigator.currentScreen().getActivity();
    }

    /**
     * Every screen put in the history is a BaseScreen.
     */
    public BaseScreen<?> getCurrentScreen() {
        return (BaseScreen<?>) navigator.currentScreen();
    }

    public boolean isCurrentScreenOfType(final Class<?> screenType) {
        return screenType.isInstance(navigator.currentScreen());
    }

    /**
     * Puts the screen on top of the history with the default animation.
     *
     * @return the screen that was pushed
     */
    public <S extends Screen<?>> S push(final S screen) {
        navigator.goTo(screen);
        return screen;
    }

    /**
     * Puts the screen on top of the history with the given transition, for this push only.
     *
     * @return the screen that was pushed
     */
    public <S extends Screen<?>> S push(final S screen, final Transition transition) {
        navigator.overrideTransition(transition).goTo(screen);
        return screen;
    }

    /**
     * Replaces the current screen without an animation.
     */
    public void replaceNow(final Screen<?> screen) {
        navigator.replaceNow(screen);
    }

    /**
     * Replaces the current screen with the default animation.
     */
    public void replaceAnimated(final Screen<?> screen) {
        navigator.replace(screen);
    }

    public void goBack() {
        navigator.goBack();
    }

    public void navigate(final HistoryRewriter historyRewriter) {
        navigator.navigate(historyRewriter);
    }

    public void showToast(final String message) {
        Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_LONG).show();
    }

    public void showToast(@StringRes final int messageResId) {
        Toast.makeText(getCurrentActivity(), messageResId, Toast.LENGTH_LONG).show();
    }

    /**
     * An OK alert. The action runs once the alert is gone, whether OK or Back closed it.
     */
    public void showAlert(final String title, final String message, final Action onDismissAction) {
        showOkAlert(title, message, onDismissAction);
    }

    /**
     * An OK alert with the message only. The action runs once the alert is gone.
     */
    public void showErrorAlert(final String message, final Action onDismissAction) {
        showOkAlert(null, message, onDismissAction);
    }

    /**
     * Shows the dialog the creator builds on the current activity.
     */
    public void showAlertDialog(final Function1<AlertDialog.Builder, Dialog> dialogCreator) {
        showAlertDialog(dialogCreator, getCurrentActivity());
    }

    /**
     * Shows the dialog the creator builds on the given activity, which need not host screens.
     */
    public void showAlertDialog(final Function1<AlertDialog.Builder, Dialog> dialogCreator,
                                final Activity activity) {
        dialogCreator.call(new AlertDialog.Builder(activity)).show();
    }

    public void showLoadingSpinner() {
        showLoadingSpinner(null);
    }

    /**
     * A spinner that Back cannot close. A spinner already shown is replaced.
     */
    public void showLoadingSpinner(final String text) {
        hideLoadingSpinner();
        loadingSpinner = new ProgressDialog(getCurrentActivity());
        loadingSpinner.setCancelable(false);
        if (text != null) {
            loadingSpinner.setMessage(text);
        }
        loadingSpinner.show();
    }

    public void hideLoadingSpinner() {
        if (loadingSpinner != null) {
            if (loadingSpinner.isShowing()) {
                loadingSpinner.dismiss();
            }
            loadingSpinner = null;
        }
    }

    private void showOkAlert(final String title, final String message, final Action onDismissAction) {
        showAlertDialog(new Function1<AlertDialog.Builder, Dialog>() {
            @Override
            public Dialog call(final AlertDialog.Builder builder) {
                if (title != null) {
                    builder.setTitle(title);
                }
                final AlertDialog dialog = builder
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialogInterface) {
                        onDismissAction.run();
                    }
                });
                return dialog;
            }
        });
    }

    /**
     * Placeholder first screen: an empty view and no toolbar.
     */
    private static final class EmptyScreen extends BaseScreen<BaseScreenView<EmptyScreen>> {

        @Override
        protected BaseScreenView<EmptyScreen> createView(final Context context) {
            return new BaseScreenView<>(context);
        }

        @Override
        protected void applyStyles(final BriteraAppearance appearance) {
        }
    }
}
