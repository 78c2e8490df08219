/*
 * Drives DatePickerDialog on a signed-in patient screen and checks the Date its delegate receives.
 * The test signs in against StandInServer and opens the main activity. It then shows the dialog
 * twice through pick, changes spinners on the latest dialog and presses OK, and each result is
 * appended to one list in order. Both dialogs start from 15 January 2024 and the year spinner is
 * never touched, so every result stays in 2024.
 */
package com.nortadex.britera.framework.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.nortadex.britera.framework.core.model.Token;
import com.nortadex.britera.framework.core.ui.navigation.UIRouter;
import com.nortadex.lib.pacifysdk.R;

import host.Device;
import io.britera.android.patient.PatientApp;
import io.britera.android.patient.model.entity.PatientLoginRequest;
import io.britera.android.patient.modules.main.PatientMainActivity;
import io.reactivex.observers.TestObserver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DatePickerDialogTest {

    @Test
    public void aDatePickedOnAScreenReachesTheDelegate() throws Exception {
        StandInServer.start().reset();
        PatientApp app = PatientApp.getInstance();
        TestObserver<?> signIn = app.getUserSession().signIn(new PatientLoginRequest("patient@example.com", "Passw0rd!", new Token("d"))).test();
        // Waits up to 400 rounds for sign-in to end. idleFor runs main-looper tasks due within 25
        // ms, and the real sleep lets work off the main looper progress. The loop does not check
        // that sign-in succeeded.
        for (int i = 0; i < 400 && !signIn.isTerminated(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        Device device = new Device();
        device.open(new Intent(app, PatientMainActivity.class));
        List<Date> picked = new ArrayList<>();

        // a full date: 31 April is clamped to the month's last day
        pick(device, DatePickerDialog.DateComponent.all(), picked);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.date_picker_day)).setSelection(30);
        ((Spinner) dialog.findViewById(R.id.date_picker_month)).setSelection(Calendar.APRIL);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // settle lets the delegate run before picked is read.
        device.settle();
        assertEquals(new GregorianCalendar(2024, Calendar.APRIL, 30).getTime(), picked.get(0));

        // month and year only (a card expiry): no day picker, the first of the month
        pick(device, DatePickerDialog.DateComponent.monthAndYear(), picked);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With only month and year, the dialog has no day spinner at all, so findViewById returns
        // null.
        assertNull(dialog.findViewById(R.id.date_picker_day));
        ((Spinner) dialog.findViewById(R.id.date_picker_month)).setSelection(Calendar.JULY);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.settle();
        assertEquals(new GregorianCalendar(2024, Calendar.JULY, 1).getTime(), picked.get(1));
        device.close();
    }

    /**
     * Shows a DatePickerDialog for the given components on the router's current screen, then
     * settles so that getLatestDialog finds it. onResult appends the picked Date, while onCancel
     * adds nothing, so a cancelled pick would leave the list short.
     */
    private static void pick(Device device, DatePickerDialog.DateComponent component, List<Date> picked) {
        UIRouter.Instance.getCurrentScreen().showDialog(new DatePickerDialog(device.current(), component,
                new GregorianCalendar(2024, Calendar.JANUARY, 15).getTime(), PatientApp.getScreenAppearance(),
                new DatePickerDialog.DatePickerDelegate() {
                    @Override
                    public void onResult(DatePickerDialog.PickedData pickedData) {
                        picked.add(pickedData.toDate());
                    }

                    @Override
                    public void onCancel() {
                    }
                }));
        device.settle();
    }
}
