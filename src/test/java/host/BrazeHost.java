package host;

import android.content.Context;

import com.braze.Braze;
import com.braze.configuration.BrazeConfig;

/**
 * The Braze set-up a device build gets from its configuration (API key, endpoint): here a test key,
 * with Braze's mock network mode so nothing leaves the machine. Call before Braze is first used.
 */
public final class BrazeHost {

    private BrazeHost() {
    }

    public static void configure(Context context) {
        Braze.enableMockNetworkRequestsAndDropEventsMode();
        Braze.configure(context, new BrazeConfig.Builder()
                .setApiKey("00000000-0000-0000-0000-000000000000")
                .setCustomEndpoint("localhost")
                .build());
    }
}
