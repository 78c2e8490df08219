/*
 * Launches an Intent through a result registry under a fixed key. The registry's
 * key-to-request-code map must already hold the key, or launch throws. Otherwise the key is added
 * to the registry's launched-key list before onLaunch runs, and taken out again if onLaunch
 * throws, so the list only keeps keys whose launch call returned normally. unregister hands the
 * same key back to the registry.
 */
package activityresult;

import android.content.Intent;

import app.intent.IntentHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class RegistryLauncher extends ActivityLauncher {
    public final int variant;
    public final androidx.activity.result.ActivityResultRegistry registry;
    public final String key;
    public final IntentHandler contract;

    @Override
    public final void launch(Intent intent) {
        // Every variant value takes the same steps: the case 0 block and the default block are
        // identical, so variant does not change the outcome.
        switch (this.variant) {
            case 0: {
                LinkedHashMap requestCodes = this.registry.keyToRc;
                String key = this.key;
                Object requestCode = requestCodes.get(key);
                IntentHandler contract = this.contract;

                // A missing entry means the key has no request code in the registry, so nothing is
                // launched and the exception message carries the contract and intent.
                if (requestCode == null) {
                    throw new IllegalStateException(
                            ("Attempting to launch an unregistered ActivityResultLauncher with contract " +
                                    contract +
                                    " and input " +
                                    intent +
                                    ". You must ensure the ActivityResultLauncher is registered before calling launch().")
                                    .toString()
                    );
                }

                // The map is raw, so the request code comes back as an Object and is unboxed
                // through Number.
                int intValue = ((Number) requestCode).intValue();
                androidx.activity.result.ActivityResultRegistry registry = this.registry;
                ArrayList pendingKeys = registry.launchedKeys;

                // The key is added before onLaunch so the registry already counts it as launched
                // while onLaunch runs.
                pendingKeys.add(key);

                try {
                    registry.onLaunch(intValue, contract, intent);
                    return;
                } catch (Exception e) {
                    // Rolling back keeps a failed launch from leaving the key in the launched
                    // list, and the original exception is rethrown unchanged.
                    pendingKeys.remove(key);
                    throw e;
                }
            }
            default: {
                LinkedHashMap requestCodes = this.registry.keyToRc;
                String key = this.key;
                Object requestCode = requestCodes.get(key);
                IntentHandler contract = this.contract;

                if (requestCode == null) {
                    throw new IllegalStateException(
                            ("Attempting to launch an unregistered ActivityResultLauncher with contract " +
                                    contract +
                                    " and input " +
                                    intent +
                                    ". You must ensure the ActivityResultLauncher is registered before calling launch().")
                                    .toString()
                    );
                }

                int intValue = ((Number) requestCode).intValue();
                androidx.activity.result.ActivityResultRegistry registry = this.registry;
                ArrayList pendingKeys = registry.launchedKeys;

                pendingKeys.add(key);

                try {
                    registry.onLaunch(intValue, contract, intent);
                    return;
                } catch (Exception e) {
                    pendingKeys.remove(key);
                    throw e;
                }
            }
        }
    }

    public void unregister() {
        this.registry.unregister(this.key);
    }

    public RegistryLauncher(androidx.activity.result.ActivityResultRegistry registry, String key, IntentHandler contract, int variant) {
        super();
        this.variant = variant;
        this.registry = registry;
        this.key = key;
        this.contract = contract;
    }
}
