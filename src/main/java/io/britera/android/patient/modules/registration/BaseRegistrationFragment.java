/*
 * Base class for each registration page, typed by the entity that page hands on. onCreate calls
 * obtainDependencies and then parseArguments, passing an empty Bundle when no arguments were set,
 * so subclasses can rely on both before their views exist. goToNextPage forwards the entity to the
 * hosting activity, which must implement RegistrationFlowNavigator. Rx subscriptions registered
 * through rxDisposable are disposed when the view is destroyed, so their callbacks stop after that
 * point.
 */
package io.britera.android.patient.modules.registration;

import android.app.ProgressDialog;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import android.widget.EditText;
import android.widget.Toast;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseRegistrationFragment<T> extends Fragment {

    private final CompositeDisposable rxDisposables = new CompositeDisposable();

    /**
     * Holds the last toast so a new message replaces it instead of waiting behind it.
     */
    private Toast toast = null;

    public abstract RegistrationPageType getPageType();

    protected abstract void obtainDependencies();

    protected void parseArguments(final Bundle arguments) { }

    /**
     * The class's canonical name serves as the tag, giving one tag per page class. It is null for
     * anonymous or local subclasses.
     */
    public final String getPageTag() {
        return this.getClass().getCanonicalName();
    }

    public final void putArguments(final Bundle args) {
        this.setArguments(args);
    }

    @Override
    public void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        obtainDependencies();
        parseArguments(getArguments() != null ? getArguments() : Bundle.EMPTY);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rxDisposables.clear();
    }

    /**
     * The checks run in order: page type, then entity, then host. Each failure throws
     * IllegalStateException rather than silently skipping navigation.
     */
    protected final void goToNextPage(final T infoEntity) {
        if (getPageType() == null)
            throw new IllegalStateException("You have to supply page type.");

        if (infoEntity == null)
            throw new IllegalStateException("Page info entity has to be not null.");

        if (!(getActivity() instanceof RegistrationFlowNavigator))
            throw new IllegalStateException("Fragment should be attached to RegistrationFlowNavigator instance.");

        final RegistrationFlowNavigator nav = (RegistrationFlowNavigator)getActivity();
        nav.goToNextPage(this, infoEntity);
    }

    protected final void showToast(final String message) {
        // Nothing is shown when the fragment is detached, for example when a request finishes
        // after the user has left the page.
        if (getActivity() != null) {
            if (toast != null) {
                toast.cancel();
            }

            toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    protected final void showToast(final @StringRes int messageStringResId) {
        showToast(getString(messageStringResId));
    }

    protected final ProgressDialog showProgressDialog() {
        final ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setCancelable(false);
        progress.show();
        return progress;
    }

    /**
     * Only an empty string fails this check, so text made only of spaces passes.
     */
    protected final boolean ensureEditTextNotEmpty(final EditText editText, final String errorMessage) {
        if (text(editText).isEmpty()) {
            showToast(errorMessage);
            return false;
        }

        return true;
    }

    protected final void rxDisposable(final Disposable disposable) {
        rxDisposables.add(disposable);
    }

    protected static String text(final EditText editText) {
        return editText.getText().toString();
    }
}
