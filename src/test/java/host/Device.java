package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The device the app runs on under Robolectric, as the console and the tests use it: activities
 * started by the app become the current one, finished ones give way to the one below, and the main
 * looper runs while background work finishes.
 */
public class Device {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    public void open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) stack.peek().pause().stop();
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        settle();
    }

    /** Runs the main looper while the app's background work (network, Rx threads) finishes. */
    public void settle() {
        long end = System.currentTimeMillis() + Long.getLong("settle.ms", 1000);
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A started activity becomes the current one; a finished one gives way to the one below. */
    public void follow() throws ClassNotFoundException {
        for (int guard = 0; guard < 10; guard++) {
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && isOurs(next)) {
                open(next);
                continue;
            }
            if (next != null) {
                System.out.println("~ started outside the app: " + next);
                continue;
            }
            if (stack.size() > 1 && current().isFinishing()) {
                stack.pop().pause().stop().destroy();
                stack.peek().restart().resume();
                settle();
                continue;
            }
            return;
        }
    }

    private boolean isOurs(Intent intent) {
        try {
            Class.forName(intent.getComponent().getClassName());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public Activity current() {
        return stack.peek().get();
    }

    /** The view on top: the latest showing dialog, else the current activity's window. */
    public View top() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    public View view(String idName) {
        int id = current().getResources().getIdentifier(idName, "id", current().getPackageName());
        View v = id == 0 ? null : top().findViewById(id);
        if (v == null && id != 0) v = current().findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view with id " + idName);
        return v;
    }

    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    public void close() {
        while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
    }
}
