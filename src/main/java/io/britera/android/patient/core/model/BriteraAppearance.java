/*
 * Bundles the colors and drawables that theme the interface. The six colors and the main company
 * logo are required and fixed at construction. The alternate logos, edit-text background and
 * provider button backgrounds are optional and mutable, and stay null until their setters are
 * called. Getters hand back the stored references as they are.
 */
package io.britera.android.patient.core.model;

import android.graphics.drawable.Drawable;

import java.util.List;

import common.Preconditions;

public final class BriteraAppearance {

    /**
     * Default purple built from the RGB components 148, 117 and 185.
     */
    public static final Color BRITERA_PURPLE_COLOR  = Color.ofRgb(148, 117, 185);

    private final Color backgroundColor;
    private final Color toolbarTintColor;
    private final Color toolbarTitleColor;
    private final Color buttonBackgroundColor;
    private final Color buttonTitleColor;
    private final Color textColor;
    private final Drawable companyLogo;

    /**
     * These four optional fields stay null unless a setter is called, so callers of their getters
     * must handle null.
     */
    private Drawable companyLogoAltHorizontal;
    private Drawable companyLogoAltVertical;
    private Drawable editTextBackground;
    private List<Drawable> providerButtonBackgroundList;

    /**
     * Each required argument goes through Preconditions.checkNotNull, so construction fails on any
     * null and a built instance always has all seven required values.
     */
    public BriteraAppearance(Color backgroundColor,
                            Color toolbarTintColor,
                            Color toolbarTitleColor,
                            Color buttonBackgroundColor,
                            Color buttonTitleColor,
                            Color textColor,
                            Drawable companyLogo
    ) {
        this.backgroundColor = Preconditions.checkNotNull(backgroundColor);
        this.toolbarTintColor = Preconditions.checkNotNull(toolbarTintColor);
        this.toolbarTitleColor = Preconditions.checkNotNull(toolbarTitleColor);
        this.buttonBackgroundColor = Preconditions.checkNotNull(buttonBackgroundColor);
        this.buttonTitleColor = Preconditions.checkNotNull(buttonTitleColor);
        this.textColor = Preconditions.checkNotNull(textColor);
        this.companyLogo = Preconditions.checkNotNull(companyLogo);
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public Color getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    public Color getButtonTitleColor() {
        return buttonTitleColor;
    }

    public Drawable getCompanyLogo() {
        return companyLogo;
    }

    public Drawable getCompanyLogoAltHorizontal() {
        return companyLogoAltHorizontal;
    }

    public void setCompanyLogoAltHorizontal(Drawable companyLogoAltHorizontal) {
        this.companyLogoAltHorizontal = companyLogoAltHorizontal;
    }

    public Drawable getCompanyLogoAltVertical() {
        return companyLogoAltVertical;
    }

    public void setCompanyLogoAltVertical(Drawable companyLogoAltVertical) {
        this.companyLogoAltVertical = companyLogoAltVertical;
    }

    public Drawable getEditTextBackground() {
        return editTextBackground;
    }

    public void setEditTextBackground(Drawable editTextBackground) {
        this.editTextBackground = editTextBackground;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are visible through this
     * object too.
     */
    public List<Drawable> getProviderButtonBackgroundList() {
        return providerButtonBackgroundList;
    }

    /**
     * Keeps the given reference as is; null is accepted and simply clears the list.
     */
    public void setProviderButtonBackgroundList(List<Drawable> providerButtonBackgroundList) {
        this.providerButtonBackgroundList = providerButtonBackgroundList;
    }

    public Color getTextColor() {
        return textColor;
    }

    public Color getToolbarTintColor() {
        return toolbarTintColor;
    }

    public Color getToolbarTitleColor() {
        return toolbarTitleColor;
    }
}
