/*
 * Checks what the application does when it starts. After idling the main looper, it reads the PWA
 * URLs stored for each environment in the "Britera" preferences, the Braze notification factory
 * and lifecycle listener, and the applied locale. It then saves a language and runs onCreate
 * again, standing for the next start, to see that language applied.
 */
package io.britera.android.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.LocaleManager;
import android.content.SharedPreferences;
import android.os.Looper;


import com.braze.Braze;
import com.braze.BrazeActivityLifecycleCallbackListener;

import java.util.List;

import helpers.CustomNotificationFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BriteraApplicationTest {

    @Test
    public void startUpAppliesTheSavedLanguageSavesThePwaUrlsAndRegistersBraze() {
        standin.server.StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Idling runs the start-up work posted to the main looper, so its results exist before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = app.getSharedPreferences("Britera", 0);
        assertEquals("http://localhost:8089/pwa/", prefs.getString("ProdPWAUrl", null));
        assertEquals("http://localhost:8089/pwa/", prefs.getString("DevPWAUrl", null));
        assertEquals("http://localhost:8089/pwa/", prefs.getString("DevSTGUrl", null));
        assertTrue(Braze.getCustomBrazeNotificationFactory() instanceof CustomNotificationFactory);
        // The Application keeps its registered lifecycle callbacks in a private field, so they are
        // read through reflection.
        List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        assertTrue(callbacks.stream().anyMatch(c -> c instanceof BrazeActivityLifecycleCallbackListener));
        assertEquals("en", app.getSystemService(LocaleManager.class).getApplicationLocales().toLanguageTags());

        // The next start after Español was chosen.
        prefs.edit().putString("lang", "es").commit();
        // onCreate runs again after "lang" was committed as "es", so the locale check at 146 sees
        // the saved choice applied.
        app.onCreate();
        assertEquals("es", app.getSystemService(LocaleManager.class).getApplicationLocales().toLanguageTags());
    }
}
