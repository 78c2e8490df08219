package io.britera.android.patient.modules.home;

import static io.britera.android.patient.Flows.dialogText;
import static io.britera.android.patient.Flows.tap;
import static io.britera.android.patient.Flows.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import host.Device;
import io.britera.android.patient.Flows;
import io.britera.android.patient.PatientApp;
import io.britera.android.patient.R;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import standin.server.StandInServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatientHomeScreenTest {

    private static StandInServer.StoredUser patient(StandInServer server) {
        // Finds the user by email; get() throws if the reset server holds no such user.
        return server.users().stream().filter(u -> u.email.equals("patient@example.com")).findFirst().get();
    }

    /** The info button of the n-th call button. */
    private static View info(Device device, int n) {
        // Only children that contain an info view are counted, so n indexes buttons that have
        // info, not all children of the container.
        ViewGroup container = (ViewGroup) device.view("consultans_container");
        int seen = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            View info = container.getChildAt(i).findViewById(R.id.customized_info);
            // seen++ is compared before it grows, so n = 2 returns the third child that has an
            // info view.
            if (info != null && seen++ == n) return info;
        }
        throw new AssertionError("no button " + n);
    }

    @Test
    public void homeShowsOneButtonPerProviderRoleAndItsInfo() throws Exception {
        StandInServer.start().reset();
        Device device = Flows.signedIn("patient@example.com");

        assertEquals(Arrays.asList("Nurse Line", "Lactation Consultant", "Dietitian", "Parent Helpline"),
                texts(device, "customized_text_view"));
        // texts collects only visible views, so two of the four buttons show the audio-only label.
        assertEquals(2, texts(device, "customized_audio_only_text_view").size());
        // Button 2 is the Dietitian, third in the list above, so its dialog starts with that
        // title.
        tap(device, info(device, 2));
        // dialogText joins texts with '|', so the title followed by the separator must come first.
        assertTrue(dialogText(), dialogText().startsWith("Dietitian|"));
        device.close();
    }

    @Test
    public void theNurseButtonGoesInBarredStatesUnlessTheUserHasHisOwnNurseLine() throws Exception {
        StandInServer server = StandInServer.start();
        server.reset();
        // The state is changed on the stored user before signing in, because the home screen reads
        // it from the server at sign-in.
        patient(server).state = "nj";
        Device device = Flows.signedIn("patient@example.com");
        assertEquals(Arrays.asList("Lactation Consultant", "Dietitian", "Parent Helpline"), texts(device, "customized_text_view"));
        device.close();

        // The second sign-in, on a new device, picks up the nurse phone added to the same stored
        // user.
        patient(server).nursePhone = "1-555-010-2000";
        device = Flows.signedIn("patient@example.com");
        assertEquals("Nurse Line", texts(device, "customized_text_view").get(0));
        device.close();
    }

    @Test
    public void builtInInfoTextsAndLabelsFollowTheLanguage() throws Exception {
        StandInServer.start().reset();
        Device device = Flows.signedIn("patient@example.com");
        // The language is switched while home shows; settle lets the screen apply it before the
        // texts are read.
        PatientApp.getInstance().getLanguageManager().setCurrentLanguage(LanguageManager.PatientSupportedLanguage.Spanish);
        device.settle();

        assertEquals("Menú", Flows.text(device, "menu_textview"));
        // Index 2 is still the dietitian, so the buttons keep their order across languages.
        assertEquals("Dietista", texts(device, "customized_text_view").get(2));
        assertEquals("Crear cuenta", Flows.text(device, "create_account"));
        // Button 1 is the lactation consultant, whose dialog title is the Spanish one.
        tap(device, info(device, 1));
        assertTrue(dialogText(), dialogText().startsWith("Asesora de lactancia|"));
        device.close();
    }
}
