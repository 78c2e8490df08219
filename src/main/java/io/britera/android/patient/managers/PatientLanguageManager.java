/*
 * Narrows the framework language manager to the patient app's two languages, English and Spanish,
 * and maps the stored language code back to the patient-specific enum.
 */
package io.britera.android.patient.managers;

import android.content.Context;

import com.nortadex.britera.framework.core.api.storage.AppDataStorage;
import com.nortadex.britera.framework.core.manager.LanguageManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PatientLanguageManager extends LanguageManager {

    public PatientLanguageManager(Context context, AppDataStorage storage) {
        super(context, storage);
    }

    @Override
    public Set<? extends SupportedLanguage> getSupportedLanguages() {
        // A fresh set is built on each call, so a caller that changes it does not affect later
        // results.
        return new HashSet<>(Arrays.asList(PatientSupportedLanguage.English, PatientSupportedLanguage.Spanish));
    }

    @Override
    public PatientSupportedLanguage getCurrentLanguage() {
        // The current code comes from the base class, and fromLangCode does the conversion into
        // the enum.
        return PatientSupportedLanguage.fromLangCode(getCurrentLanguageCode());
    }

}
