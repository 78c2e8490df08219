/*
 * Shows a waiting spinner with a message and an optional cancel button, and hands back presses and
 * cancel taps to a WaitingScreenDelegate. The constructor stores the message, appearance and
 * delegate. onShow then styles the view, sets the message, wires the cancel action and decides
 * whether the button appears. EMPTY is a do-nothing delegate, and WaitingScreenStubDelegate gives
 * subclasses the same no-op defaults.
 */
package com.nortadex.britera.framework.core.ui.screen;

import android.content.Context;

import com.nortadex.britera.framework.core.func.Action;
import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.model.BriteraAppearance;

import org.apache.commons.lang3.StringUtils;

public final class WaitingScreen extends BaseScreen<WaitingScreenView> {
    private final String message;
    private final boolean isCancelable;
    private final LanguageManager languageManager;
    private final WaitingScreenDelegate delegate;
    private final BriteraAppearance appearance;

    public WaitingScreen(final String message,
                         final BriteraAppearance appearance,
                         final LanguageManager languageManager,
                         final boolean isCancelable,
                         final WaitingScreenDelegate delegate) {
        // A null message is stored as an empty string. Appearance and delegate must be non-null,
        // while languageManager is passed to the view unchecked.
        this.message = StringUtils.defaultString(message);
        this.isCancelable = isCancelable;
        this.languageManager = languageManager;
        this.appearance = Preconditions.checkNotNull(appearance);
        this.delegate = Preconditions.checkNotNull(delegate);
    }

    /**
     * Allows to change message text when the screen is already shown
     *
     * @param message new message text
     */
    public void updateMessage(final String message) {
        // Calls getView() without a check, so the screen must be shown.
        getView().setMessage(StringUtils.defaultString(message));
    }

    @Override
    protected WaitingScreenView createView(Context context) {
        return new WaitingScreenView(context, languageManager);
    }

    @Override
    protected void applyStyles(final BriteraAppearance appearance) {
        getView().applyStyles(appearance);
        // The status bar takes the same colour as the view background.
        setStatusBarColor(appearance.getButtonBackgroundColor());
    }

    @Override
    protected void onShow(final Context context) {
        super.onShow(context);

        applyStyles(appearance);
        getView().setMessage(message);
        getView().setOnCancelClickAction(new Action() {
            @Override
            public void run() {
                delegate.onCancelled();
            }
        });
        // The button appears only for a cancelable screen whose delegate is not the shared EMPTY
        // instance. A WaitingScreenStubDelegate subclass is a distinct object, so it still gets
        // the button.
        getView().setCancelButtonVisible(
                isCancelable
                        && delegate != null
                        && delegate != WaitingScreenDelegate.EMPTY);
    }

    @Override
    public boolean handleBack() {
        // Back is consumed only when the delegate's onBackPressed returns true; EMPTY returns
        // false.
        return delegate != null && delegate.onBackPressed();
    }

    public interface WaitingScreenDelegate {
        WaitingScreenDelegate EMPTY = new WaitingScreenDelegate() {
            @Override
            public boolean onBackPressed() {
                return false;
            }

            @Override
            public void onCancelled() {
            }
        };

        boolean onBackPressed();

        void onCancelled();
    }

    public static abstract class WaitingScreenStubDelegate implements WaitingScreenDelegate {
        @Override
        public boolean onBackPressed() {
            return false;
        }

        @Override
        public void onCancelled() {
        }
    }
}
