/*
 * Bundles the colours and drawables used to theme the UI. The seven constructor arguments are
 * required and final, so they are fixed for each instance. The four drawables for the alternative
 * logos, edit-text background and provider buttons are optional. They start null and can be set
 * later through setters, so readers of those four must handle null.
 */
package com.nortadex.britera.framework.core.model;

import android.graphics.drawable.Drawable;

import com.nortadex.britera.framework.core.func.Preconditions;

import java.util.List;

public final class BriteraAppearance {

    /**
     * Purple built from red 148, green 117 and blue 185, shared as a constant for callers.
     */
    public static final Color BRITERA_PURPLE_COLOR = Color.ofRgb(148, 117, 185);

    //region: immutable colors and backgrounds
    private final Color backgroundColor;
    private final Color toolbarTintColor;
    private final Color toolbarTitleColor;
    private final Color buttonBackgroundColor;
    private final Color buttonTitleColor;
    private final Color textColor;
    private final Drawable companyLogo;
    //endregion

    //region: mutable drawables
    private Drawable companyLogoAltVertical;
    private Drawable companyLogoAltHorizontal;
    private Drawable editTextBackground;
    private List<Drawable> providerButtonBackgroundList;
    //endregion

    public BriteraAppearance(Color backgroundColor,
                            Color toolbarTintColor,
                            Color toolbarTitleColor,
                            Color buttonBackgroundColor,
                            Color buttonTitleColor,
                            Color textColor,
                            Drawable companyLogo) {
        // Each required value goes through Preconditions.checkNotNull and the value it returns is
        // what gets stored. The check and the assignment therefore happen in one step, before any
        // getter can read the field.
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

    public Color getToolbarTintColor() {
        return toolbarTintColor;
    }

    public Color getToolbarTitleColor() {
        return toolbarTitleColor;
    }

    public Color getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    public Color getButtonTitleColor() {
        return buttonTitleColor;
    }

    public Color getTextColor() {
        return textColor;
    }

    public Drawable getCompanyLogo() {
        return companyLogo;
    }

    /**
     * Returns null until setCompanyLogoAltHorizontal is called; the same holds for the other three
     * optional drawables.
     */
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

    public List<Drawable> getProviderButtonBackgroundList() {
        return providerButtonBackgroundList;
    }

    /**
     * Stores the caller's list reference directly, so later changes the caller makes to that list
     * show through getProviderButtonBackgroundList.
     */
    public void setProviderButtonBackgroundList(List<Drawable> providerButtonBackgroundList) {
        this.providerButtonBackgroundList = providerButtonBackgroundList;
    }
}
