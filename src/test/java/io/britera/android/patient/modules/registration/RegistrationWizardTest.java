package io.britera.android.patient.modules.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import host.Device;
import io.britera.android.patient.Flows;
import io.britera.android.patient.R;
import io.britera.android.patient.modules.login.PatientLoginActivity;
import io.britera.android.patient.modules.main.PatientMainActivity;
import io.britera.android.patient.ui.PatientLauncherActivity;
import io.britera.android.patient.ui.widget.GeneralDialog;
import standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationWizardTest {

    // ---- driving the real views, as the console does ----

    static void type(Device d, String id, String text) {
        ((TextView) d.view(id)).setText(text);
    }

    /**
     * Falls back to callOnClick when performClick reports no click handled, then settles so the
     * click's effects are complete before the caller checks the views.
     */
    static void tap(Device d, String id) {
        View v = d.view(id);
        if (!v.performClick()) v.callOnClick();
        d.settle();
    }

    /**
     * Presses a button on the latest dialog, AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE, and
     * settles.
     */
    static void dialog(Device d, int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        d.settle();
    }

    /**
     * Only the most recent toast is returned; earlier ones in the same step need
     * ShadowToast.showedToast.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Reads the body text of the latest dialog through the platform's message view id.
     */
    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Returns null for an unknown email, unlike the lookup in CallButtonsTest, so tests can assert
     * that no account was created.
     */
    static StandInServer.StoredUser user(String email) {
        for (StandInServer.StoredUser u : StandInServer.start().users()) {
            if (u.email.equals(email)) return u;
        }
        return null;
    }

    /** Focuses a date field (which opens the app's picker), moves the year, and presses OK. */
    static void pickDate(Device d, String id, int yearsFromShown) {
        // Focusing the field opens the app's date picker, which then becomes the latest dialog.
        d.view(id).requestFocus();
        d.settle();
        Dialog picker = ShadowDialog.getLatestDialog();
        Spinner year = picker.findViewById(com.nortadex.lib.pacifysdk.R.id.date_picker_year);
        // Moves the year spinner by that many positions from the one shown, so 0 keeps it and a
        // negative value goes to earlier entries.
        year.setSelection(year.getSelectedItemPosition() + yearsFromShown);
        dialog(d, AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Each call makes a new Device, so a test's views do not mix with those of earlier screens.
     */
    static Device open(Class<?> activity) throws Exception {
        Device d = new Device();
        d.open(new Intent(RuntimeEnvironment.getApplication(), activity));
        return d;
    }

    /**
     * Fills the first page with a fixed password, "Secret12", and ticks the terms, since the page
     * refuses to continue without them.
     */
    static void createAccount(Device d, String email) {
        type(d, "emailET", email);
        type(d, "passwordET", "Secret12");
        ((CheckBox) d.view("tos_checkbox")).setChecked(true);
        tap(d, "next_btn");
    }

    /**
     * An empty code is allowed and means no discount.
     */
    static void signUpCode(Device d, String code) {
        type(d, "enrollmentCodeET", code);
        tap(d, "next_btn");
    }

    /**
     * Fills the basic info page with a valid ten-digit phone and a birth date 30 spinner positions
     * back.
     */
    static void basicInfo(Device d) {
        type(d, "firstNameET", "Ann");
        type(d, "lastNameET", "Lee");
        pickDate(d, "dobET", -30);
        type(d, "phoneNumberET", "5551234567");
        // Focusing the state field opens a list dialog; the item at position 4 is stored as "CA".
        d.view("stateET").requestFocus();
        d.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4); // California
        d.settle();
        tap(d, "next_btn");
    }

    /**
     * Fills the card page with a three-digit CVV, a five-digit ZIP and an expiry two positions
     * ahead, then submits.
     */
    static void card(Device d, String number) {
        type(d, "cardNumberET", number);
        type(d, "cvv_et", "123");
        type(d, "zip_et", "10001");
        pickDate(d, "card_exp_date_et", 2);
        tap(d, "complete_button");
    }

    /**
     * The welcome dialog is the app's GeneralDialog, and it must also be showing, not just
     * created.
     */
    static boolean welcomeShown() {
        return ShadowDialog.getLatestDialog() instanceof GeneralDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    static void logIn(Device d, String email, String password) throws Exception {
        // Opens login on the given device so the same Device keeps its activities.
        d.open(new Intent(RuntimeEnvironment.getApplication(), PatientLoginActivity.class));
        Flows.logIn(d, email, password);
    }

    // ---- the job ----

    @Test
    public void newPatientRegistersWithCouponAndCardLandsOnMainAndLogsInAgain() throws Exception {
        StandInServer.start().reset();
        // The start command: tutorial, login, "no account".
        Device d = open(PatientLauncherActivity.class); // the start command: tutorial, login, "no account"
        d.follow();
        tap(d, "got_it_button");
        d.follow();
        tap(d, "noAccountButton");
        d.follow();
        assertEquals(PatientUserRegistrationActivity.class, d.current().getClass());
        createAccount(d, "new.mom@example.com");
        signUpCode(d, "SAVE20");
        basicInfo(d);
        // Answering not pregnant leads to the child page, whose fields reuse the firstNameET and
        // lastNameET ids.
        tap(d, "no_pregnant");
        type(d, "firstNameET", "Bo");
        type(d, "lastNameET", "Lee");
        pickDate(d, "dobET", -1);
        tap(d, "next_btn");
        assertEquals("$47.20", ((TextView) d.view("one_month_cost_tv")).getText().toString()); // $59 less 20%
        tap(d, "month_to_month_layout");
        card(d, "4242424242424242");

        // The account now exists on the server with what the pages collected.
        StandInServer.StoredUser created = user("new.mom@example.com");
        assertNotNull(created);
        assertEquals("CA", created.state);
        assertEquals("5551234567", created.phone);
        assertTrue(created.isMembershipActive());
        assertTrue(welcomeShown());
        // Dismissing the welcome dialog leads on to the main screen.
        tap(d, "DialogButton");
        d.follow();
        assertEquals(PatientMainActivity.class, d.current().getClass());

        // Signs out, and logs in again on the same device.
        tap(d, "menu_textview"); // signs out, and logs in again on the same device
        tap(d, "signout_textview");
        d.follow();
        Flows.logIn(d, "new.mom@example.com", "Secret12");
        assertEquals(PatientMainActivity.class, d.current().getClass());
        d.close();
    }

    // ---- rules the pages rest on ----

    @Test
    public void accountPageChecksEmailPasswordTermsAndTheServer() throws Exception {
        StandInServer.start().reset();
        Device d = open(PatientUserRegistrationActivity.class);
        // The checks run in page order: email first, then password length, then terms.
        type(d, "emailET", "not-an-email");
        type(d, "passwordET", "Secret12");
        tap(d, "next_btn");
        assertEquals(string(R.string.invalid_email_address), toast());
        type(d, "emailET", "a@example.com");
        // Five characters are refused; the six in the next step pass to the terms check.
        type(d, "passwordET", "12345");
        tap(d, "next_btn");
        assertEquals(string(R.string.password_validation_msg), toast());
        type(d, "passwordET", "123456");
        tap(d, "next_btn");
        assertEquals(string(R.string.terms_of_use_validation), toast());
        // Taken: validate-email refuses it.
        createAccount(d, "patient@example.com"); // taken: validate-email refuses it
        assertEquals("Email has already been taken", toast());
        // After the refusal the wizard stays on the account page.
        assertNotNull(d.view("emailET"));
        d.close();
    }

    @Test
    public void cardPageChecksLuhnCvvZipAndExpiryBeforeAnythingIsSent() throws Exception {
        StandInServer.start().reset();
        Device d = open(PatientUserRegistrationActivity.class);
        createAccount(d, "card.check@example.com");
        // No code: the price later shows no discount.
        signUpCode(d, "");
        basicInfo(d);
        tap(d, "yes_pregnant");
        // A due date before today is not taken.
        pickDate(d, "due_date", -1); // a due date before today is not taken
        tap(d, "next_btn");
        assertEquals("Please fill \"Due Date\" field.", toast());
        pickDate(d, "due_date", 0);
        tap(d, "next_btn");
        // No code, no discount.
        assertEquals("$59.00", ((TextView) d.view("one_month_cost_tv")).getText().toString()); // no code, no discount
        tap(d, "year_layout");
        // Differs from the valid number only in its last digit: the Luhn sum is 80 for ...4242 and
        // 79 for ...4241, and only the first is a multiple of 10.
        type(d, "cardNumberET", "4242424242424241");
        tap(d, "complete_button");
        assertEquals(string(R.string.invalid_credit_card), toast());
        type(d, "cardNumberET", "4242424242424242");
        // Two CVV digits are refused, while the four in the next step pass on to the ZIP check.
        type(d, "cvv_et", "12");
        tap(d, "complete_button");
        assertEquals(string(R.string.invalid_cvv_code), toast());
        type(d, "cvv_et", "1234");
        // Four ZIP digits are refused, while the ZIP+4 form in the next step is accepted.
        type(d, "zip_et", "1000");
        tap(d, "complete_button");
        assertEquals(string(R.string.invalid_zip_code), toast());
        type(d, "zip_et", "10001-1234");
        // An expiry in the past is not taken.
        pickDate(d, "card_exp_date_et", -1); // an expiry in the past is not taken
        tap(d, "complete_button");
        assertEquals(string(R.string.invalid_card_expiration_date), toast());
        // None of the refusals reached the server: the account was never created.
        assertNull(user("card.check@example.com"));
        d.close();
    }

    @Test
    public void basicInfoNeedsTenDigitPhoneAndChildPageChecksRowsOrOffersSkip() throws Exception {
        StandInServer.start().reset();
        Device d = open(PatientUserRegistrationActivity.class);
        createAccount(d, "kids@example.com");
        signUpCode(d, "");
        type(d, "firstNameET", "Ann");
        type(d, "lastNameET", "Lee");
        // A birth date after now is not taken.
        pickDate(d, "dobET", 1); // a birth date after now is not taken
        // The refused date leaves the field empty.
        assertEquals("", ((TextView) d.view("dobET")).getText().toString());
        pickDate(d, "dobET", -30);
        // Nine digits, one short of the ten the page needs.
        type(d, "phoneNumberET", "555123456");
        tap(d, "next_btn");
        assertEquals(string(R.string.phone_number_validation_msg), toast());
        basicInfo(d);
        tap(d, "no_pregnant");

        // Nothing entered: Skip/Back dialog; Back stays.
        tap(d, "next_btn"); // nothing entered: Skip/Back dialog; Back stays
        assertEquals(string(R.string.nurces_cant_help_without_basic_data), message());
        // The negative button is Back, which keeps the child page open for entry.
        dialog(d, AlertDialog.BUTTON_NEGATIVE);
        type(d, "firstNameET", "Bo");
        type(d, "lastNameET", "Lee");
        pickDate(d, "dobET", -1);
        // Adds an extra child row below the main child's fields.
        tap(d, "add_another_child");
        type(d, "family_member_first_name", "Cy");
        // The main child is complete; an added row is begun but not finished.
        tap(d, "next_btn"); // the main child is complete, an added row is begun but not finished
        assertEquals(string(R.string.enter_child_last_name), toast());
        type(d, "family_member_last_name", "Lee");
        pickDate(d, "family_member_date_of_birth", -2);
        tap(d, "next_btn");
        // The plan page's layout being present shows the wizard moved on.
        assertNotNull(d.view("month_to_month_layout"));
        // Back on the child page: the added row comes back once.
        d.current().onBackPressed(); // back on the child page: the added row comes back once
        d.settle();
        android.view.ViewGroup rows = (android.view.ViewGroup) d.view("children_layout");
        assertEquals(1, rows.getChildCount());
        assertEquals("Cy", ((TextView) d.view("family_member_first_name")).getText().toString());
        // The delete button removes the row from children_layout.
        tap(d, "family_member_delete_button");
        assertEquals(0, rows.getChildCount());
        d.close();
    }

    @Test
    public void backGoesThroughThePagesKeepingWhatWasEntered() throws Exception {
        StandInServer.start().reset();
        Device d = open(PatientUserRegistrationActivity.class);
        createAccount(d, "back@example.com");
        signUpCode(d, "");
        type(d, "firstNameET", "Ann");
        // Back from basic info returns to the code page.
        d.current().onBackPressed();
        d.settle();
        assertNotNull(d.view("enrollmentCodeET"));
        d.current().onBackPressed();
        d.settle();
        // The email typed on the first page is still there after going back.
        assertEquals("back@example.com", ((TextView) d.view("emailET")).getText().toString());
        d.current().onBackPressed();
        d.settle();
        // Back on the first page finishes the activity.
        assertTrue(d.current().isFinishing());
        d.close();
    }

    @Test
    public void unknownCodeShowsItsMessageAndStays() throws Exception {
        StandInServer.start().reset();
        Device d = open(PatientUserRegistrationActivity.class);
        createAccount(d, "code@example.com");
        signUpCode(d, "NOPE99");
        // The server's message.
        assertEquals("Coupon code not found", toast()); // the server's message
        // The app's own not-valid toast was also shown, before the server's message, which is the
        // latest.
        assertTrue(ShadowToast.showedToast(string(R.string.not_valid_coupon_code)));
        // The wizard stays on the code page for another try.
        assertNotNull(d.view("enrollmentCodeET"));
        d.close();
    }

    // ---- pages 6-7 skipped for gift and free organization codes ----

    @Test
    public void giftCodeShowsItsAlertAndSkipsPlanAndCard() throws Exception {
        StandInServer.start().reset();
        Device d = open(PatientUserRegistrationActivity.class);
        createAccount(d, "gift@example.com");
        signUpCode(d, "GIFT3M");
        assertTrue(message().contains("You have redeemed a gift of free Britera for 3 months."));
        // Let's Go
        dialog(d, AlertDialog.BUTTON_POSITIVE); // Let's Go
        basicInfo(d);
        tap(d, "yes_pregnant");
        pickDate(d, "due_date", 0);
        // With a gift code, the page after the due date goes straight to the welcome dialog, with
        // no plan or card.
        tap(d, "next_btn");

        assertTrue(welcomeShown());
        assertTrue(user("gift@example.com").isMembershipActive());
        d.close();
    }

    @Test
    public void freeOrganizationCodeAsksToShareRecordsAndSkipsPlanAndCard() throws Exception {
        StandInServer.start().reset();
        Device d = open(PatientUserRegistrationActivity.class);
        createAccount(d, "org@example.com");
        signUpCode(d, "ACMEORG");
        // Congratulations -> Let's Go
        dialog(d, AlertDialog.BUTTON_POSITIVE); // Congratulations -> Let's Go
        assertTrue(message().contains("share your call history and records with Acme Health"));
        // Yes
        dialog(d, AlertDialog.BUTTON_POSITIVE); // Yes
        // Agreeing to share is stored on the activity as a flag.
        assertTrue(((PatientUserRegistrationActivity) d.current()).isShareCallHistoryAndRecords);
        basicInfo(d);
        tap(d, "yes_pregnant");
        pickDate(d, "due_date", 0);
        tap(d, "next_btn");

        assertTrue(welcomeShown());
        // The created account is linked to the organization behind the code.
        assertEquals("501", user("org@example.com").organizationId);
        d.close();
    }
}
