/*
 * Hosts the waiting layout: a message, a cancel button and a spinner animation started once at
 * construction. The owning screen supplies the message, the click action, the button visibility
 * and the colour.
 */
package com.nortadex.britera.framework.core.ui.screen;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.TextView;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.britera.framework.core.func.Action;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.wealthfront.magellan.BaseScreenView;

import org.apache.commons.lang3.StringUtils;

public final class WaitingScreenView extends BaseScreenView<WaitingScreen> {
    private TextView messageView;
    private TextView cancelButtonView;

    public WaitingScreenView(Context context, LanguageManager languageManager) {
        super(context);

        inflate(context, R.layout.awaiting_provider_layout, this);

        messageView = findViewById(R.id.waiting_screen_title);
        cancelButtonView = findViewById(R.id.cancel_call_button);
        // The cancel label is set once, at construction, from the language manager.
        cancelButtonView.setText(languageManager.getLocalizedString(R.string.cancel_button_title));

        startSpinnerAnimation();
    }

    void setOnCancelClickAction(final Action onCancelDo) {
        cancelButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null action makes the button do nothing instead of failing.
                if (onCancelDo != null) {
                    onCancelDo.run();
                }
            }
        });
    }

    void setMessage(final String message) {
        messageView.setText(StringUtils.defaultString(message));
    }

    void setCancelButtonVisible(final boolean isVisible) {
        cancelButtonView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    private void startSpinnerAnimation() {
        // The spinner view's background must be an AnimationDrawable, or this cast throws.
        final AnimationDrawable spinnerAnimation = (AnimationDrawable) findViewById(R.id.spinner_animation).getBackground();
        spinnerAnimation.start();
    }

    void applyStyles(final BriteraAppearance appearance) {
        setBackgroundColor(appearance.getButtonBackgroundColor().toPackedInt());
    }
}
