package host;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

/**
 * The app's host: runs the app under Robolectric (the Application of the manifest, then the
 * launcher activity, or the activity named by -Dstart=CLASS) and lets a person use it from
 * standard input. After each command the main looper runs while background work finishes, the
 * activity that was started becomes the current one, and the screen is printed. Commands:
 * <pre>
 *   screen                        print the current screen again
 *   tap ID [N]                    click the view with that id name (the N-th such view, from 0)
 *   press [N] TEXT                click the (N-th) control of a Compose screen or popup showing TEXT
 *   type ID TEXT                  set the text of a field
 *   pick ID INDEX                 select an item of a list or spinner; tap the INDEX-th link of a
 *                                 text, or the INDEX-th child of another view group (recycler, row of buttons)
 *   dialog positive|negative|neutral   press a button of the dialog on top
 *   back                          press back
 *   home                          press home: the app goes to the background
 *   start CLASS [key=value ...]   start an activity by class, with string extras
 *   push CLASS [key=value ...]    deliver a push message with that data to a messaging service
 *   notification [ID]             tap the notification with that id (default: the latest shown)
 *   grant PERMISSION ...          grant permissions (e.g. android.permission.CAMERA), as in the settings
 *   join [NAME] | leave [NAME]    the other party (the provider) joins or leaves the open video call rooms
 *   js METHOD [JSON]              call a method of the page's JS bridge ("Android"), as the page would
 *   shot FILE.png                 save a screenshot
 *   quit
 * </pre>
 * Not a test: it is started by the README's start command (JUnitCore through exec:java).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppConsole {

    private final Device device = new Device();
    private String lastToast;

    @Test
    public void run() throws Exception {
        standin.server.StandInServer.start();
        String start = System.getProperty("start");
        Intent first;
        if (start == null || start.isEmpty()) {
            first = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            first = new Intent(RuntimeEnvironment.getApplication(), Class.forName(start));
        }
        device.open(first);
        device.follow();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        print();
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                command(line.split("\\s+", 3), line);
            } catch (Exception | AssertionError e) {
                System.out.println("! " + e);
            }
            device.settle();
            device.follow();
            print();
        }
        device.close();
        System.out.flush();
    }

    private void command(String[] w, String line) throws Exception {
        switch (w[0]) {
            case "screen":
                break;
            case "tap":
                View v = device.view(w[1]);
                if (w.length > 2) v = nth(device.top(), v.getId(), new int[]{Integer.parseInt(w[2])});
                if (!v.performClick()) v.callOnClick();
                break;
            case "press": {
                String text = line.substring(5).trim();
                int n = 0;
                if (text.matches("\\d+ .+")) {
                    n = Integer.parseInt(text.substring(0, text.indexOf(' ')));
                    text = text.substring(text.indexOf(' ') + 1);
                }
                if (!ComposeScreen.click(device.top(), text, n)) System.out.println("! nothing shows " + text);
                break;
            }
            case "type":
                ((TextView) device.view(w[1])).setText(w.length > 2 ? w[2] : "");
                break;
            case "pick":
                View picked = device.view(w[1]);
                int i = Integer.parseInt(w[2]);
                if (picked instanceof TextView && ((TextView) picked).getText() instanceof Spanned) {
                    Spanned links = (Spanned) ((TextView) picked).getText();
                    links.getSpans(0, links.length(), ClickableSpan.class)[i].onClick(picked);
                    break;
                }
                if (!(picked instanceof AdapterView)) {
                    ((ViewGroup) picked).getChildAt(i).performClick();
                    break;
                }
                AdapterView<?> list = (AdapterView<?>) picked;
                list.setSelection(i);
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                break;
            case "dialog":
                Dialog d = ShadowDialog.getLatestDialog();
                int which = w[1].startsWith("pos") ? -1 : w[1].startsWith("neg") ? -2 : -3;
                View button = d instanceof androidx.appcompat.app.AlertDialog
                        ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                        : ((android.app.AlertDialog) d).getButton(which);
                button.performClick();
                break;
            case "back":
                device.current().onBackPressed();
                break;
            case "home":
                device.home();
                break;
            case "start": {
                Intent intent = new Intent(device.current(), Class.forName(w[1]));
                intent.putExtras(extras(line, 2));
                device.current().startActivity(intent);
                break;
            }
            case "push": {
                Service service = Robolectric.buildService(Class.forName(w[1]).asSubclass(Service.class)).create().get();
                Bundle data = extras(line, 2);
                if (service instanceof com.google.firebase.messaging.FirebaseMessagingService) {
                    ((com.google.firebase.messaging.FirebaseMessagingService) service)
                            .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(data));
                } else {
                    service.getClass().getMethod("onMessageReceived", String.class, Bundle.class)
                            .invoke(service, data.getString("from", "console"), data);
                }
                break;
            }
            case "notification": {
                android.service.notification.StatusBarNotification tapped = null;
                for (android.service.notification.StatusBarNotification sbn : notificationManager().getActiveNotifications()) {
                    if (w.length > 1 ? sbn.getId() == Integer.parseInt(w[1])
                            : tapped == null || sbn.getPostTime() >= tapped.getPostTime()) tapped = sbn;
                }
                tapped.getNotification().contentIntent.send();
                break;
            }
            case "grant":
                for (String p : line.split("\\s+")) {
                    if (p.contains(".")) Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(p);
                }
                break;
            case "join":
            case "leave":
                for (String room : com.twilio.video.Video.getRoomNames()) {
                    if (w[0].equals("join")) com.twilio.video.Video.joinRemoteParticipant(room, w.length > 1 ? w[1] : "provider");
                    else com.twilio.video.Video.leaveRemoteParticipant(room, w.length > 1 ? w[1] : "provider");
                }
                break;
            case "js": {
                WebView web = Device.find(device.current().getWindow().getDecorView(), WebView.class);
                Object bridge = Shadows.shadowOf(web).getJavascriptInterface("Android");
                for (Method m : bridge.getClass().getMethods()) {
                    if (m.getName().equals(w[1])) {
                        m.invoke(bridge, m.getParameterCount() == 0 ? new Object[0] : new Object[]{w.length > 2 ? w[2] : ""});
                    }
                }
                break;
            }
            case "shot": {
                View root = device.top();
                Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bmp));
                File out = new File(w[1]).getAbsoluteFile();
                try (FileOutputStream o = new FileOutputStream(out)) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
                }
                System.out.println("saved " + out);
                break;
            }
            default:
                System.out.println("? unknown command (see host/AppConsole.java)");
        }
    }

    /** The n-th (from 0) view with this id under v, in layout order. */
    private static View nth(View v, int id, int[] n) {
        if (v.getId() == id && n[0]-- == 0) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = nth(((ViewGroup) v).getChildAt(i), id, n);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Bundle extras(String line, int from) {
        Bundle b = new Bundle();
        String[] parts = line.split("\\s+");
        for (int i = from; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) b.putString(parts[i].substring(0, eq), parts[i].substring(eq + 1).replace('+', ' '));
        }
        return b;
    }









    private final java.util.Set<android.app.Notification> shownNotifications =
            java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    private android.app.NotificationManager notificationManager() {
        return (android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    private void print() {
        Activity a = device.current();
        System.out.println("=== " + a.getClass().getName() + (a.isFinishing() ? " (finishing)" : ""));
        dump(a.getWindow().getDecorView(), "");
        java.util.List<String> compose = ComposeScreen.texts(a.getWindow().getDecorView());
        if (!compose.isEmpty()) System.out.println("compose: " + String.join(" | ", compose));
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            System.out.println("--- dialog");
            dump(d.getWindow().getDecorView(), "");
        }
        for (android.service.notification.StatusBarNotification sbn : notificationManager().getActiveNotifications()) {
            if (shownNotifications.add(sbn.getNotification())) {
                android.os.Bundle x = sbn.getNotification().extras;
                System.out.println("--- notification " + sbn.getId() + ": " + x.getCharSequence("android.title") + " | " + x.getCharSequence("android.text"));
            }
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) System.out.println("--- toast: " + toast);
        lastToast = toast;
        System.out.flush();
    }

    private void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder s = new StringBuilder();
        if (v.getId() != View.NO_ID) {
            try {
                s.append('#').append(v.getResources().getResourceEntryName(v.getId())).append(' ');
            } catch (RuntimeException ignored) {
                // an id made in code has no name
            }
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) s.append('"').append(t.getText()).append("\" ");
            else if (t.getHint() != null) s.append("hint:\"").append(t.getHint()).append("\" ");
        }
        if (v instanceof Checkable) s.append(((Checkable) v).isChecked() ? "[x] " : "[ ] ");
        if (!v.isEnabled()) s.append("(disabled) ");
        if (v instanceof WebView) {
            s.append("url:").append(((WebView) v).getUrl()).append(' ');
            String js = Shadows.shadowOf((WebView) v).getLastEvaluatedJavascript();
            if (js != null) s.append("js:").append(js).append(' ');
        }
        if (s.length() > 0) System.out.println(indent + v.getClass().getSimpleName() + " " + s.toString().trim());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
