package io.britera.android.patient.modules.registration;

import static io.britera.android.patient.modules.registration.RegistrationWizardTest.card;
import static io.britera.android.patient.modules.registration.RegistrationWizardTest.dialog;
import static io.britera.android.patient.modules.registration.RegistrationWizardTest.logIn;
import static io.britera.android.patient.modules.registration.RegistrationWizardTest.signUpCode;
import static io.britera.android.patient.modules.registration.RegistrationWizardTest.tap;
import static io.britera.android.patient.modules.registration.RegistrationWizardTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import host.Device;
import io.britera.android.patient.modules.main.PatientMainActivity;
import standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatientSubscriptionActivityTest {

    /** Logs in as the expired member and opens renewal as the main screen does when membership has ended. */
    private static Device expiredMemberOnRenewal() throws Exception {
        StandInServer.start().reset();
        // Guards the fixture: the account must start with an inactive membership, or the renewal
        // proves nothing.
        assertFalse(user("expired@example.com").isMembershipActive());
        Device d = new Device();
        logIn(d, "expired@example.com", "Passw0rd!");
        // Starts the renewal from the current activity, as the main screen does when membership
        // has ended.
        PatientSubscriptionActivity.start(d.current());
        d.follow();
        assertEquals(PatientSubscriptionActivity.class, d.current().getClass());
        return d;
    }

    @Test
    public void expiredMemberRenewsWithCouponPlanAndCardAndReturnsToMain() throws Exception {
        Device d = expiredMemberOnRenewal();
        signUpCode(d, "SAVE20");
        // The six-month price shown already has the SAVE20 discount applied.
        assertEquals("$199.20", ((TextView) d.view("six_months_cost_tv")).getText().toString());
        tap(d, "six_month_layout");
        card(d, "4242424242424242");
        // After payment, follow lets the renewal hand back to the main screen.
        d.follow();

        assertTrue(user("expired@example.com").isMembershipActive());
        assertEquals(PatientMainActivity.class, d.current().getClass());
        d.close();
    }

    @Test
    public void giftCodeRenewsWithoutPlanOrCard() throws Exception {
        Device d = expiredMemberOnRenewal();
        signUpCode(d, "GIFT3M");
        // The gift code's alert is confirmed, and renewal then finishes without a plan or card
        // page.
        dialog(d, AlertDialog.BUTTON_POSITIVE); // Let's Go
        d.follow();

        assertTrue(user("expired@example.com").isMembershipActive());
        assertEquals(PatientMainActivity.class, d.current().getClass());
        d.close();
    }
}
