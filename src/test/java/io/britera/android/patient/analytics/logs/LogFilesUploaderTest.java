/*
 * Checks that the app's logs reach the server as a zipped upload. The upload is triggered once
 * from the side menu's send-logs item and once through the default uncaught exception handler.
 * setUp keeps a single Timber tree, resets the server and signs in. Each test then logs a marker,
 * triggers the upload and unzips the uploaded bytes to look for the marker.
 */
package io.britera.android.patient.analytics.logs;

import static io.britera.android.patient.Flows.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.Device;
import io.britera.android.patient.BuildConfig;
import io.britera.android.patient.Flows;
import standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class LogFilesUploaderTest {

    private StandInServer server;
    private Device device;

    @Before
    public void setUp() throws Exception {
        // Timber is static: keep only the tree this test's app planted, not those of earlier tests
        Timber.Tree planted = Timber.forest().get(Timber.treeCount() - 1);
        // After uprootAll and the single plant, the forest holds one tree, so each log line is
        // written once, to the logs of this test's app.
        Timber.uprootAll();
        Timber.plant(planted);
        server = StandInServer.start();
        // A reset server has no uploads, so get(0) in each test is the upload that test caused.
        server.reset();
        device = Flows.signedIn("patient@example.com");
    }

    @After
    public void tearDown() {
        device.close();
    }

    @Test
    public void sendLogsInTheSideMenuUploadsTheZippedLogFile() throws Exception {
        Timber.i("marker before send-logs");
        tap(device, "menu_textview");
        tap(device, "send_logs_label");

        // The form fields of the first upload are checked: a fixed crash identifier, the app id,
        // and a .zip file name.
        StandInServer.Upload upload = server.uploads().get(0);
        assertEquals("REPORT", upload.fields.get("crash_identifier"));
        assertEquals(BuildConfig.APPLICATION_ID, upload.fields.get("identifier"));
        assertTrue(upload.fields.get("file_name").endsWith(".zip"));
        assertTrue(unzip(upload.file).contains("marker before send-logs"));
    }

    @Test
    public void aCrashUploadsTheLogs() throws Exception {
        Timber.e("marker before the crash");
        // The crash is delivered by calling the installed default handler directly, so the test
        // thread keeps running and can inspect the upload.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // settle lets the upload work run before the server's uploads are read.
        device.settle();

        StandInServer.Upload upload = server.uploads().get(0);
        assertEquals("REPORT", upload.fields.get("crash_identifier"));
        String logs = unzip(upload.file);
        // Both the marker logged before the crash and the exception's message must be in the
        // zipped logs.
        assertTrue(logs.contains("marker before the crash") && logs.contains("boom"));
    }

    private static String unzip(byte[] zip) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // The bytes of every entry are appended to one buffer, so the result is all entries
            // joined in order, decoded as UTF-8.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) in.transferTo(out);
        }
        return out.toString("UTF-8");
    }
}
