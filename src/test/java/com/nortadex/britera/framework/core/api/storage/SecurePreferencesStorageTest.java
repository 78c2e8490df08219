/*
 * Tests AppDataStorage over the app's preferences file. A value saved with saveStringAndEncrypt
 * reads back through both the app's storage and a new instance on the same file, while the file
 * shows neither key nor value in clear and plain getString finds nothing. After the keystore is
 * reinstalled, old entries read as absent while new ones save and load.
 */
package com.nortadex.britera.framework.core.api.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.britera.android.patient.PatientApp;
import standin.keystore.AndroidKeyStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class SecurePreferencesStorageTest {

    /**
     * The file the app's storage uses; new instances in these tests open this same file.
     */
    private static final String FILE = "PATIENT_SHARED_PREFERENCE_KEY";

    @Test
    public void encryptedValuesRoundTripAcrossInstancesAndAreUnreadableOnDisk() {
        Application app = RuntimeEnvironment.getApplication();
        AppDataStorage storage = PatientApp.getAppPrefs();

        storage.saveStringAndEncrypt("GREETING", "hello secret");

        assertEquals("hello secret", storage.getStringAndDecrypt("GREETING").get());
        // the app started again: a new storage over the same file and the same device keystore
        assertEquals("hello secret", new AppDataStorage(app, FILE).getStringAndDecrypt("GREETING").get());
        // The file's raw map is searched as text for both the key and the value.
        String onDisk = app.getSharedPreferences(FILE, 0).getAll().toString();
        assertFalse(onDisk.contains("GREETING"));
        assertFalse(onDisk.contains("hello secret"));
        // Plain getString finds nothing under the clear key, consistent with the key itself being
        // stored transformed.
        assertTrue(storage.getString("GREETING").isAbsent());
    }

    @Test
    public void keysLostFromTheKeystoreResetTheStorageAndItWorksAgain() {
        Application app = RuntimeEnvironment.getApplication();
        PatientApp.getAppPrefs().saveStringAndEncrypt("A", "1");

        AndroidKeyStoreStandIn.install(); // the device's keystore was wiped
        // Opening storage after its keys are lost must not throw. The old entry A reads as absent,
        // and writing works again with fresh keys.
        AppDataStorage reopened = new AppDataStorage(app, FILE);

        assertTrue(reopened.getStringAndDecrypt("A").isAbsent());
        reopened.saveStringAndEncrypt("B", "2");
        assertEquals("2", reopened.getStringAndDecrypt("B").get());
    }
}
