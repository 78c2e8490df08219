/*
 * Describes a screen's toolbar and is assembled through the fluent Builder returned by with(). The
 * Builder starts visible and not animated, with an empty title and both colours set to
 * NOT_DEFINED. Each setter overwrites its fields, and build() copies all of them into a new
 * config. The getters for the right label and the two click actions turn missing values into an
 * empty string or an absent Optional.
 */
package com.nortadex.britera.framework.core.ui.screen;

import android.graphics.drawable.Drawable;

import com.nortadex.britera.framework.core.func.Action;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.Color;

import org.apache.commons.lang3.StringUtils;

public final class ScreenToolbarConfig {

    /**
     * Default for colors that aren't set
     */
    public static final Color NOT_DEFINED = Color.BLACK.fullyTransparent();

    private final Color backgroundColor;
    private final Color titleColor;
    private final boolean isVisible;
    private final boolean isAnimated;
    private final String title;

    private Drawable leftSideIcon;
    private String rightSideTextLabel;
    private Action rightSideLabelClickAction;
    private Action leftSideIconClickAction;

    /**
     * Every field other than visibility keeps the Builder default.
     */
    public static ScreenToolbarConfig notVisibleToolbar() {
        return ScreenToolbarConfig
                .with()
                .visible(false)
                .build();
    }

    /**
     * Field values are copied, so later setter calls on the same Builder do not alter this config.
     */
    private ScreenToolbarConfig(final Builder builder) {
        backgroundColor = builder.backgroundColor;
        titleColor = builder.titleColor;
        isVisible = builder.isVisible;
        isAnimated = builder.isAnimated;
        title = builder.title;
        leftSideIcon = builder.leftSideIcon;
        rightSideTextLabel = builder.rightSideTextLabel;
        rightSideLabelClickAction = builder.rightSideLabelClickAction;
        leftSideIconClickAction = builder.leftSideIconClickAction;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public boolean isAnimated() {
        return isAnimated;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public Color getTitleColor() {
        return titleColor;
    }

    /**
     * Empty by default, but null if title(null) was passed to the Builder.
     */
    public String getTitle() {
        return title;
    }

    public Drawable getLeftSideIcon() {
        return leftSideIcon;
    }

    public String getRightSideTextLabel() {
        // A label that was never set, or was set to null, comes back as an empty string.
        return StringUtils.defaultString(rightSideTextLabel);
    }

    public Optional<Action> getRightSideLabelClickAction() {
        // Absent unless the two-argument rightSideLabel supplied an action.
        return Optional.fromNullable(rightSideLabelClickAction);
    }

    public Optional<Action> getLeftSideIconClickAction() {
        // Absent unless the two-argument leftSideIcon supplied an action.
        return Optional.fromNullable(leftSideIconClickAction);
    }

    public static Builder with() {
        return new Builder();
    }

    /**
     * build() can be called repeatedly, and each call produces a new config from the Builder's
     * current fields.
     */
    public static final class Builder {
        private Color backgroundColor = NOT_DEFINED;
        private Color titleColor = NOT_DEFINED;
        private String title = "";
        private boolean isVisible = true;
        private boolean isAnimated = false;
        private Drawable leftSideIcon;
        private String rightSideTextLabel;

        private Action rightSideLabelClickAction;
        private Action leftSideIconClickAction;

        private Builder() { }

        public Builder visible(final boolean isVisible) {
            this.isVisible = isVisible;
            return this;
        }

        public Builder animated(final boolean isAnimated) {
            this.isAnimated = isAnimated;
            return this;
        }

        public Builder backgroundColor(final Color backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder titleColor(final Color titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder title(final String title) {
            this.title = title;
            return this;
        }

        /**
         * Sets only the icon and leaves any action from an earlier two-argument call in place.
         */
        public Builder leftSideIcon(final Drawable leftSideIcon) {
            this.leftSideIcon = leftSideIcon;
            return this;
        }

        public Builder leftSideIcon(final Drawable leftSideIcon,
                                    final Action leftSideIconClickAction) {
            this.leftSideIcon = leftSideIcon;
            this.leftSideIconClickAction = leftSideIconClickAction;
            return this;
        }

        /**
         * Sets only the text and keeps any click action set earlier.
         */
        public Builder rightSideLabel(final String rightSideTextLabel) {
            this.rightSideTextLabel = rightSideTextLabel;
            return this;
        }

        public Builder rightSideLabel(final String rightSideTextLabel,
                                      final Action rightSideLabelClickAction) {
            this.rightSideTextLabel = rightSideTextLabel;
            this.rightSideLabelClickAction = rightSideLabelClickAction;
            return this;
        }

        public ScreenToolbarConfig build() {
            return new ScreenToolbarConfig(this);
        }
    }
}
