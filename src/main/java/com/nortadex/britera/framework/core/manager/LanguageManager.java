package com.nortadex.britera.framework.core.manager;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.StringRes;

import com.nortadex.britera.framework.core.api.storage.AppDataStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The language the user picked, kept as a language code in AppDataStorage, and the app's strings
 * in that language. Subclasses say which languages they support. Listeners hear each
 * setCurrentLanguage.
 */
public abstract class LanguageManager {

    /**
     * Used while no language has been stored.
     */
    private static final String DEFAULT_LANGUAGE_CODE = "en";

    public interface SupportedLanguage {
        /**
         * A BCP 47 tag such as "en" or "fr-CA"; sent to the server as "lang" and used as the
         * resources' locale.
         */
        String getLanguageCode();

        /**
         * The language's name in that language, for pickers.
         */
        String getLanguageName();
    }

    public interface LanguageChangeListener {
        void onLanguageChanged(SupportedLanguage language);
    }

    public enum PatientSupportedLanguage implements SupportedLanguage {
        English("en", "English"),
        Spanish("es", "Español");

        private final String languageCode;
        private final String languageName;

        PatientSupportedLanguage(final String languageCode, final String languageName) {
            this.languageCode = languageCode;
            this.languageName = languageName;
        }

        /**
         * An unknown or null code gives English.
         */
        public static PatientSupportedLanguage fromLangCode(final String langCode) {
            for (final PatientSupportedLanguage language : values()) {
                if (language.languageCode.equalsIgnoreCase(langCode)) {
                    return language;
                }
            }
            return English;
        }

        @Override
        public String getLanguageCode() {
            return languageCode;
        }

        @Override
        public String getLanguageName() {
            return languageName;
        }
    }

    public enum SDKSupportedLanguage implements SupportedLanguage {
        English("en", "English"),
        French_CA("fr-CA", "Français");

        private final String languageCode;
        private final String languageName;

        SDKSupportedLanguage(final String languageCode, final String languageName) {
            this.languageCode = languageCode;
            this.languageName = languageName;
        }

        @Override
        public String getLanguageCode() {
            return languageCode;
        }

        @Override
        public String getLanguageName() {
            return languageName;
        }
    }

    private final Context context;
    private final AppDataStorage storage;
    private final List<LanguageChangeListener> listeners = new ArrayList<>();
    /**
     * One resources context per language code, made on first use.
     */
    private final Map<String, Context> localizedContexts = new HashMap<>();

    public LanguageManager(final Context context, final AppDataStorage storage) {
        this.context = context;
        this.storage = storage;
    }

    public abstract Set<? extends SupportedLanguage> getSupportedLanguages();

    /**
     * The supported language whose code is stored. A stored code that is not supported gives the
     * default (English) one.
     */
    public SupportedLanguage getCurrentLanguage() {
        final String currentCode = getCurrentLanguageCode();
        SupportedLanguage defaultLanguage = null;
        for (final SupportedLanguage language : getSupportedLanguages()) {
            if (language.getLanguageCode().equals(currentCode)) {
                return language;
            }
            if (language.getLanguageCode().equals(DEFAULT_LANGUAGE_CODE)) {
                defaultLanguage = language;
            }
        }
        return defaultLanguage;
    }

    /**
     * The stored code as saved, or "en" while none is stored.
     */
    public String getCurrentLanguageCode() {
        return storage.getLanguage().or(DEFAULT_LANGUAGE_CODE);
    }

    /**
     * Stores the language's code and tells every listener, even when the language is unchanged.
     */
    public void setCurrentLanguage(final SupportedLanguage language) {
        storage.saveLanguage(language.getLanguageCode());
        final List<LanguageChangeListener> toNotify;
        synchronized (listeners) {
            toNotify = new ArrayList<>(listeners);
        }
        for (final LanguageChangeListener listener : toNotify) {
            listener.onLanguageChanged(language);
        }
    }

    /**
     * The codes of getSupportedLanguages, in that set's iteration order.
     */
    public List<String> getSupportedLangCodes() {
        final List<String> codes = new ArrayList<>();
        for (final SupportedLanguage language : getSupportedLanguages()) {
            codes.add(language.getLanguageCode());
        }
        return codes;
    }

    /**
     * The string resource in the current language, whatever the device's locale.
     */
    public String getLocalizedString(@StringRes final int resId) {
        return localizedContext(getCurrentLanguage().getLanguageCode()).getString(resId);
    }

    public void addLanguageChangeListener(final LanguageChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeLanguageChangeListener(final LanguageChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private synchronized Context localizedContext(final String languageCode) {
        Context localized = localizedContexts.get(languageCode);
        if (localized == null) {
            final Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(Locale.forLanguageTag(languageCode));
            localized = context.createConfigurationContext(configuration);
            localizedContexts.put(languageCode, localized);
        }
        return localized;
    }
}
