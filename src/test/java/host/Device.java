package host;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The device the app runs on under Robolectric, as the console and the tests use it: activities
 * started by the app become the current one, finished ones give way to the one below (with their
 * result, when it asked for one), and the main looper runs while background work finishes. Frames
 * come as time passes, as on a device, so endless animations (a popup following its anchor) end.
 */
public class Device {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The intent each activity started for a result was started with. */
    private final Map<Activity, Intent> forResult = new IdentityHashMap<>();
    private final List<Intent> outside = new ArrayList<>();
    private boolean away;

    public Device() {
        ShadowChoreographer.setPaused(true);
    }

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
            runStartedServices();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private int serviceStartId;

    /** Services the app started run, as a device would run them (an IntentService's worker included). */
    private void runStartedServices() {
        for (Intent next; (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (next.getComponent() == null || !isOurs(next)) {
                System.out.println("~ service started outside the app: " + next);
                continue;
            }
            try {
                Class<? extends Service> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, next).create().startCommand(0, ++serviceStartId);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A started activity becomes the current one; a finished one gives way to the one below. */
    public void follow() throws ClassNotFoundException {
        for (int guard = 0; guard < 10; guard++) {
            dropFinishedBelow();
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && isOurs(next)) {
                if (away) { // started from outside (a notification): the app comes back to the front
                    away = false;
                    stack.peek().restart().resume();
                }
                ActivityController<? extends Activity> running = running(next);
                if (running == stack.peek()) {
                    stack.peek().newIntent(next); // the current one takes the intent
                    settle();
                } else if (running != null) { // single task: those above it close, it takes the intent
                    stack.pop().pause().stop().destroy();
                    while (stack.peek() != running) stack.pop().destroy();
                    running.newIntent(next).restart().resume();
                    settle();
                } else {
                    ShadowActivity.IntentForResult request = stack.isEmpty() ? null
                            : Shadows.shadowOf(current()).getNextStartedActivityForResult();
                    open(next);
                    if (request != null && request.intent.filterEquals(next)) forResult.put(current(), request.intent);
                }
                continue;
            }
            if (next != null) {
                System.out.println("~ started outside the app: " + next);
                outside.add(next);
                // the outside app (dialer, browser) covers ours, and the user comes back from it
                if (!stack.isEmpty()) {
                    stack.peek().pause().stop();
                    stack.peek().restart().resume();
                    settle();
                }
                continue;
            }
            if (stack.size() > 1 && current().isFinishing()) {
                Activity done = stack.pop().pause().stop().destroy().get();
                Intent request = forResult.remove(done);
                if (request != null) {
                    ShadowActivity result = Shadows.shadowOf(done);
                    Shadows.shadowOf(current()).receiveResult(request, result.getResultCode(), result.getResultIntent());
                }
                stack.peek().restart().resume();
                settle();
                continue;
            }
            return;
        }
    }

    /** A finished activity that is not on top is gone, as on a device. */
    private void dropFinishedBelow() {
        for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> c = it.next();
            if (c != stack.peek() && c.get().isFinishing()) {
                it.remove();
                forResult.remove(c.destroy().get());
            }
        }
    }

    /** The running activity that takes the intent instead of a new one, as its launch mode says. */
    private ActivityController<? extends Activity> running(Intent next) {
        if (stack.isEmpty()) return null;
        int mode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            // not in the manifest: started as a new one
        }
        String cls = next.getComponent().getClassName();
        boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP || (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        if (singleTop && !current().isFinishing() && current().getClass().getName().equals(cls)) return stack.peek();
        if (mode != ActivityInfo.LAUNCH_SINGLE_TASK) return null;
        for (ActivityController<? extends Activity> c : stack) {
            if (!c.get().isFinishing() && c.get().getClass().getName().equals(cls)) return c;
        }
        return null;
    }

    private boolean isOurs(Intent intent) {
        try {
            Class.forName(intent.getComponent().getClassName());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Intents of the activities outside the app (dialer, browser) the app started, oldest first. */
    public List<Intent> startedOutside() {
        return outside;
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

    /** Home pressed: the app leaves the screen, and the system tells it that its UI is hidden. */
    public void home() {
        stack.peek().pause().stop();
        away = true;
        RuntimeEnvironment.getApplication().onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        settle();
    }

    public void close() {
        while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
    }
}
