package com.nortadex.lib.pacifysdk.sdk;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortadex.britera.framework.core.ui.navigation.UIRouter;
import com.nortadex.pacifysdk.sample.SdkSampleActivity;
import com.wealthfront.magellan.Screen;

import host.Device;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * The SDK's example host on the test device, driven as the console's start command drives it:
 * SdkSampleActivity is started with string extras, and the views of the current screen are tapped
 * and typed into by id name. The host device has granted camera and microphone.
 */
public final class SdkSampleHost {

    public final Device device = new Device();

    /** Starts the example host with these extras (name, value, ...) and follows it into the SDK. */
    public static SdkSampleHost start(String... extras) throws Exception {
        SdkSampleHost host = new SdkSampleHost();
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SdkSampleActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        host.device.open(intent);
        host.device.follow();
        return host;
    }

    public static StandInServer.StoredUser user(String email) {
        for (StandInServer.StoredUser u : StandInServer.start().users()) {
            if (email.equals(u.email)) return u;
        }
        return null;
    }

    public Screen<?> screen() {
        return UIRouter.Instance.getNavigator().currentScreen();
    }

    public void tap(String id) throws Exception {
        tap(device.view(id));
    }

    public void tap(View view) throws Exception {
        view.performClick();
        device.settle();
        device.follow();
    }

    public void type(String id, String text) {
        ((TextView) device.view(id)).setText(text);
    }

    public String text(String id) {
        return ((TextView) device.view(id)).getText().toString();
    }

    /** Presses a button (AlertDialog.BUTTON_POSITIVE, ...) of the dialog on top. */
    public void dialog(int which) throws Exception {
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which));
    }

    public View providerButton(int index) {
        return ((LinearLayout) device.view("providers_button_container")).getChildAt(index);
    }

    public void pickPlan(int index) throws Exception {
        tap(((RecyclerView) device.view("plans_recycler_view")).getChildAt(index));
    }

    /** Opens the expiry picker from its field, picks the year and presses OK. */
    public void pickExpiryYear(String year) throws Exception {
        tap("expiration_date_edit_text");
        Spinner years = (Spinner) device.view("date_picker_year");
        for (int i = 0; i < years.getCount(); i++) {
            if (year.equals(years.getItemAtPosition(i))) years.setSelection(i);
        }
        dialog(AlertDialog.BUTTON_POSITIVE);
    }

    /** Fills the payment page with a test card expiring in 12/2030 and submits it. */
    public void pay(String cardNumber) throws Exception {
        type("card_number_edit_text", cardNumber);
        pickExpiryYear("2030");
        type("cvv_edit_text", "123");
        type("last_name_edit_text", "Newman");
        tap("submit");
    }

    /** What the example host shows of the delegate's outcome. */
    public String outcome() {
        return ((TextView) device.current().findViewById(android.R.id.text1)).getText().toString();
    }

    public void close() {
        device.close();
    }
}
