package com.nortadex.britera.framework.core.ui.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.nortadex.britera.framework.core.func.Action;
import com.nortadex.britera.framework.core.func.Function1;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.model.Color;
import com.nortadex.britera.framework.core.ui.ColorizedNavigationBar;
import com.nortadex.britera.framework.core.ui.DatePickerDialog;
import com.nortadex.britera.framework.core.ui.navigation.UIRouter;
import com.wealthfront.magellan.DialogCreator;
import com.wealthfront.magellan.Screen;
import com.wealthfront.magellan.ScreenView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of every screen shown by the UIRouter. Most helpers need the screen to be shown, because
 * they work on the activity the screen is shown in. Subscriptions added to the disposable bag
 * are disposed when the screen hides.
 *
 * @param <V> the screen's view
 */
public abstract class BaseScreen<V extends ViewGroup & ScreenView> extends Screen<V> {

    private final CompositeDisposable disposableBag = new CompositeDisposable();

    protected abstract void applyStyles(BriteraAppearance appearance);

    /**
     * Screens without their own config hide the host's toolbar.
     */
    public ScreenToolbarConfig getToolbarConfig() {
        return ScreenToolbarConfig.notVisibleToolbar();
    }

    @Override
    protected void onHide(final Context context) {
        disposableBag.clear();
        super.onHide(context);
    }

    protected final void addToDisposableBag(final Disposable disposable) {
        disposableBag.add(disposable);
    }

    protected final String getString(@StringRes final int stringResId) {
        return getActivity().getString(stringResId);
    }

    /**
     * Only a host activity that is a ColorizedNavigationBar can take the colour; others ignore it.
     */
    protected final void setStatusBarColor(final Color color) {
        final Activity activity = getActivity();
        if (activity instanceof ColorizedNavigationBar) {
            ((ColorizedNavigationBar) activity).setStatusBarColor(color);
        }
    }

    /**
     * The dialog belongs to this screen: it goes away when the screen hides and comes back if it
     * was still open when the screen shows again.
     */
    public final void showAlertDialog(final Function1<AlertDialog.Builder, Dialog> dialogCreator) {
        showDialog(new DialogCreator() {
            @Override
            public Dialog createDialog(final Activity activity) {
                return dialogCreator.call(new AlertDialog.Builder(activity));
            }
        });
    }

    /**
     * Same lifetime as showAlertDialog.
     */
    public final void showDialog(final DatePickerDialog datePickerDialog) {
        showDialog((DialogCreator) datePickerDialog);
    }

    /**
     * An OK alert. The action runs once the user closes it.
     */
    public final void showAlert(final String title,
                                final String message,
                                final boolean isCancelable,
                                final Action onDismissAction) {
        showAlertDialog(new Function1<AlertDialog.Builder, Dialog>() {
            @Override
            public Dialog call(final AlertDialog.Builder builder) {
                final AlertDialog dialog = builder
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(isCancelable)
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
     * @return false when no app on the device handles the intent
     */
    public final boolean startActivity(final Intent intent) {
        try {
            getActivity().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public final void showToast(final String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    public final void showToast(@StringRes final int messageResId) {
        Toast.makeText(getActivity(), messageResId, Toast.LENGTH_LONG).show();
    }

    public final void hideSoftKeyboard() {
        final Activity activity = getActivity();
        final View focusedView = activity.getCurrentFocus();
        final InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                (focusedView != null ? focusedView : getView()).getWindowToken(), 0);
    }

    protected final void showLoadingSpinner() {
        UIRouter.Instance.showLoadingSpinner();
    }

    protected final void showLoadingSpinner(final String text) {
        UIRouter.Instance.showLoadingSpinner(text);
    }

    protected final void hideLoadingSpinner() {
        UIRouter.Instance.hideLoadingSpinner();
    }
}
