package pinpoint;

import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;

import io.britera.android.patient.services.AwsMobileClient;

/**
 * Gives the process-wide Pinpoint manager: the one AwsMobileClient builds in PatientApp.onCreate
 * (its app id equals BuildConfig.AWS_PINPOINT_APP_ID), so FCM, GCM and the session tracking share
 * one manager.
 */
public final class PinpointProvider {

    private static final PinpointProvider instance = new PinpointProvider();

    private PinpointProvider() {
    }

    public static PinpointProvider getInstance() {
        return instance;
    }

    /**
     * Null while the shared client has no manager, as AwsMobileClient.getPinpointManager().
     */
    public PinpointManager getPinpointManager() {
        return AwsMobileClient.defaultMobileClient().getPinpointManager();
    }
}
