/*
 * Holds the settings an embedding app gives the SDK: appearance, environment, support info, title,
 * language, currency, main screen config and a custom org features key. The four- and six-argument
 * constructors chain into the eight-argument one, filling in English, USD, the default main screen
 * config and a null features key. Everything is fixed at construction except the skip-promo-code
 * flag and the intro description text, which callers can change later through their setters.
 */
package com.nortadex.lib.pacifysdk.sdk.entity;

import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.model.Currency;
import com.nortadex.britera.framework.core.model.BriteraAppearance;

/**
 * Encapsulates britera sdk settings.
 */
public final class BriteraSdkSettings {
    private final BriteraAppearance briteraAppearance;
    private final BriteraEnvironment briteraEnvironment;
    private final BriteraSupportInfo supportInfo;
    private final String appTitle;
    private final LanguageManager.SDKSupportedLanguage language;
    private final Currency currency;
    /**
     * Mutable. The constructor sets it to true, so skipping the promo code stays on unless
     * setSkipPromoCodeEnabled(false) is called.
     */
    private boolean isSkipPromoCodeEnabled;
    /**
     * No constructor sets this, so it stays null until setIntroDescriptionText is called.
     */
    private String introDescriptionText;
    private final BriteraMainScreenConfig mainScreenConfig;
    /**
     * Null whenever the settings are built through the six- or four-argument constructor.
     */
    private final String customOrgFeaturesKey;

    public BriteraSdkSettings(
            BriteraAppearance briteraAppearance,
            BriteraEnvironment briteraEnvironment,
            BriteraSupportInfo supportInfo,
            String appTitle,
            LanguageManager.SDKSupportedLanguage language,
            Currency currency,
            BriteraMainScreenConfig mainScreenConfig,
            String customOrgFeaturesKey) {
        // Only these four arguments are null-checked. Language, currency, main screen config and
        // features key are stored as given, so their getters can return null if the full
        // constructor received null.
        this.briteraAppearance = Preconditions.checkNotNull(briteraAppearance);
        this.supportInfo = Preconditions.checkNotNull(supportInfo);
        this.briteraEnvironment = Preconditions.checkNotNull(briteraEnvironment);
        this.appTitle = Preconditions.checkNotNull(appTitle);
        this.language = language;
        this.currency = currency;
        this.isSkipPromoCodeEnabled = true;
        this.mainScreenConfig = mainScreenConfig;
        this.customOrgFeaturesKey = customOrgFeaturesKey;
    }

    public BriteraSdkSettings(
            BriteraAppearance briteraAppearance,
            BriteraEnvironment briteraEnvironment,
            BriteraSupportInfo supportInfo,
            String appTitle,
            LanguageManager.SDKSupportedLanguage language,
            Currency currency
    ) {
        // Supplies BriteraMainScreenConfig.getDefault() and a null features key, then delegates to
        // the full constructor.
        this(
                briteraAppearance,
                briteraEnvironment,
                supportInfo,
                appTitle,
                language,
                currency,
                BriteraMainScreenConfig.getDefault(),
                null
        );
    }

    public BriteraSdkSettings(
            BriteraAppearance briteraAppearance,
            BriteraEnvironment briteraEnvironment,
            BriteraSupportInfo supportInfo,
            String appTitle
    ) {
        // Uses English and USD as defaults and goes through the six-argument constructor, so the
        // result also gets the default main screen config and no features key.
        this(
                briteraAppearance,
                briteraEnvironment,
                supportInfo,
                appTitle,
                LanguageManager.SDKSupportedLanguage.English,
                Currency.USD
        );
    }

    public BriteraAppearance getBriteraAppearance() {
        return briteraAppearance;
    }

    public BriteraEnvironment getBriteraEnvironment() {
        return briteraEnvironment;
    }

    public BriteraSupportInfo getSupportInfo() {
        return supportInfo;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public LanguageManager.SDKSupportedLanguage getLanguage() {
        return language;
    }

    public Currency getCurrency() {
        return currency;
    }

    public boolean isSkipPromoCodeEnabled() {
        return isSkipPromoCodeEnabled;
    }

    public void setSkipPromoCodeEnabled(boolean isSkipPromoCodeEnabled) {
        this.isSkipPromoCodeEnabled = isSkipPromoCodeEnabled;
    }

    public void setIntroDescriptionText(String introDescriptionText) {
        this.introDescriptionText = introDescriptionText;
    }

    /**
     * Returns null until the setter has been called.
     */
    public String getIntroDescriptionText() {
        return introDescriptionText;
    }

    public BriteraMainScreenConfig getMainScreenConfig() {
        return mainScreenConfig;
    }

    /**
     * Get custom organization features key
     * @return  custom org features key.
     */
    public String getCustomOrgFeaturesKey() {
        return customOrgFeaturesKey;
    }

}
