/*
 * Tests the app's LanguageManager. Switching to Spanish changes a localized string, notifies a
 * registered listener with the new language and saves the code es in AppPreferences. A stored code
 * with no supported language resolves to English.
 */
package com.nortadex.britera.framework.core.manager;

import static org.junit.Assert.assertEquals;

import com.nortadex.lib.pacifysdk.R;

import io.britera.android.patient.PatientApp;
import io.britera.android.patient.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageManagerTest {

    @Test
    public void switchingToSpanishChangesLocalizedStringsTellsListenersAndIsRemembered() {
        PatientApp app = PatientApp.getInstance();
        LanguageManager languages = app.getLanguageManager();
        assertEquals("Submit", languages.getLocalizedString(R.string.feedback_submit_button_title));
        List<LanguageManager.SupportedLanguage> heard = new ArrayList<>();
        // Kept in a variable so that the same listener instance can be removed after the switch.
        LanguageManager.LanguageChangeListener listener = heard::add;
        languages.addLanguageChangeListener(listener);

        languages.setCurrentLanguage(LanguageManager.PatientSupportedLanguage.Spanish);
        // The listener is removed right after the switch, yet heard is still checked below, so the
        // notification must arrive within setCurrentLanguage itself.
        languages.removeLanguageChangeListener(listener);

        assertEquals("Enviar", languages.getLocalizedString(R.string.feedback_submit_button_title));
        assertEquals(LanguageManager.PatientSupportedLanguage.Spanish, heard.get(0));
        // A new AppPreferences instance reads the saved code, so the choice is persisted and not
        // only held in memory.
        assertEquals("es", new AppPreferences(app, app.getGson()).getLanguage().get());
    }

    @Test
    public void anUnsupportedStoredLanguageGivesEnglish() {
        // The unsupported code de is stored before the manager is fetched from the app.
        PatientApp.getAppPrefs().saveLanguage("de");
        LanguageManager languages = PatientApp.getInstance().getLanguageManager();

        assertEquals(LanguageManager.PatientSupportedLanguage.English, languages.getCurrentLanguage());
        assertEquals("Submit", languages.getLocalizedString(R.string.feedback_submit_button_title));
    }
}
