package host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import standin.keystore.AndroidKeyStoreStandIn;

/**
 * The host device's Android Keystore (stubs/standin/keystore): a fresh one is registered before the
 * Application of each test, and of the console, is created. Robolectric finds this plugin through
 * META-INF/services and calls it at the start of every test environment setup; that is the one
 * host hook that runs before the app's code (a static block in Device would run only after
 * PatientApp.onCreate has built its encrypted storage). "BC", the other provider the app names,
 * is registered by Robolectric itself (BouncyCastle).
 */
public class HostKeyStore implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        AndroidKeyStoreStandIn.install();
    }
}
