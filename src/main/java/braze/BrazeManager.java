package braze;

import android.app.Activity;

import com.braze.Braze;
import com.braze.ui.inappmessage.BrazeInAppMessageManager;

import di.AppGraph;

import io.britera.android.patient.model.PatientUserSession;

/**
 * Braze for one screen: in-app messages are shown over the activity while it is resumed, and its
 * content cards are fetched again on request. The Braze user is set by PatientApp.syncBrazeUser,
 * so the graph and the session are not used here.
 */
public class BrazeManager {

    private final Activity activity;

    public BrazeManager(Activity activity, AppGraph appGraph, PatientUserSession userSession) {
        this.activity = activity;
    }

    public void pause() {
        BrazeInAppMessageManager.getInstance().unregisterInAppMessageManager(activity);
    }

    public void resume() {
        BrazeInAppMessageManager.getInstance().registerInAppMessageManager(activity);
    }

    /**
     * Asks the Braze server for the current user's cards; the shown list updates when they come.
     */
    public void refreshContentCards() {
        Braze.getInstance(activity).requestContentCardsRefresh();
    }
}
