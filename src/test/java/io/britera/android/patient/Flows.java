package io.britera.android.patient;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import host.Device;
import io.britera.android.patient.modules.login.PatientLoginActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the tests of the patient app do on the device, as a person would: tap, type, sign in. */
public final class Flows {

    private Flows() {
    }

    public static Intent intent(Class<?> activity) {
        return new Intent(RuntimeEnvironment.getApplication(), activity);
    }

    public static void tap(Device device, String id) throws Exception {
        tap(device, device.view(id));
    }

    public static void tap(Device device, View view) throws Exception {
        if (!view.performClick()) view.callOnClick();
        device.settle();
        device.follow();
    }

    /** Taps the home screen's call button with this title. */
    public static void tapHomeButton(Device device, String title) throws Exception {
        ViewGroup buttons = (ViewGroup) device.view("consultans_container");
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView label = buttons.getChildAt(i).findViewById(R.id.customized_text_view);
            if (label != null && title.contentEquals(label.getText())) {
                tap(device, buttons.getChildAt(i).findViewById(R.id.customized_container));
                return;
            }
        }
        throw new AssertionError("no home button " + title);
    }

    public static void type(Device device, String id, String text) {
        ((TextView) device.view(id)).setText(text);
    }

    public static String text(Device device, String id) {
        return ((TextView) device.view(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the dialog on top (title, message, buttons), or "" when none shows. */
    public static String dialogText() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return "";
        StringBuilder out = new StringBuilder();
        collect(d.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Presses a button (AlertDialog.BUTTON_POSITIVE/NEGATIVE) of the dialog on top. */
    public static void dialogButton(Device device, int which) throws Exception {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        View button = d instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which);
        tap(device, button);
    }

    /** The texts of the views with this id name under the view on top, in order. */
    public static java.util.List<String> texts(Device device, String id) {
        java.util.List<String> out = new java.util.ArrayList<>();
        int resId = device.current().getResources().getIdentifier(id, "id", device.current().getPackageName());
        all(device.current().getWindow().getDecorView(), resId, out);
        return out;
    }

    private static void all(View v, int id, java.util.List<String> out) {
        if (v.getId() == id && v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    /** Fills in the login screen, which is current, and taps its login button. */
    public static void logIn(Device device, String email, String password) throws Exception {
        type(device, "email_edittext", email);
        type(device, "password_edittext", password);
        tap(device, "loginButton");
    }

    /** Opens the login screen and signs in with the seeded password; the main screen is current after. */
    public static Device signedIn(String email) throws Exception {
        Device device = new Device();
        device.open(intent(PatientLoginActivity.class));
        logIn(device, email, "Passw0rd!");
        for (int i = 0; i < 20 && device.current() instanceof PatientLoginActivity && toast() == null; i++) {
            device.settle(); // the first sign-in of a fresh process takes longer
            device.follow();
        }
        return device;
    }
}
