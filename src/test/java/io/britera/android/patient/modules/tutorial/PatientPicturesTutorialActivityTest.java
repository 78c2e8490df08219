/*
 * Robolectric tests drive the picture tutorial, which is opened with the LoginPage finish target,
 * and check where it goes at each step. Each test builds a fresh Device with tutorial(). It then
 * moves through the pager, either with synthetic touches or by setting the current item directly.
 * After each move it checks the selected page, whether the got-it button is visible, and which
 * activity is current. The touch helper sends touch events straight to the activity, so a tap and
 * a swipe differ only in whether a move event comes between the down and the up.
 */
package io.britera.android.patient.modules.tutorial;

import static io.britera.android.patient.Flows.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import host.Device;
import io.britera.android.patient.Flows;
import io.britera.android.patient.modules.login.PatientLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatientPicturesTutorialActivityTest {

    /**
     * Opens the tutorial with LoginPage under ON_FINISH_OPEN_KEY, so every way of finishing is
     * expected to land on PatientLoginActivity.
     */
    private static Device tutorial() throws Exception {
        Device device = new Device();
        device.open(Flows.intent(PatientPicturesTutorialActivity.class)
                .putExtra(OnTutorialFinishOpenPage.ON_FINISH_OPEN_KEY, OnTutorialFinishOpenPage.LoginPage));
        return device;
    }

    private static void touch(Device device, float fromX, float toX) throws Exception {
        Activity a = device.current();
        // All three events share the down time t, and their event times are 10 ms apart, so they
        // form one gesture.
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        // Equal x values make a tap with only down and up. Otherwise one move at the midpoint
        // comes before the up; for example, 600 to 50 passes through 325.
        if (fromX != toX) a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        // The y coordinate stays at 300 for every event, so each gesture is purely horizontal.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
        // Both calls run after every gesture, and the check of device.current() after the last tap
        // depends on them.
        device.settle();
        device.follow();
    }

    /**
     * Despite its name, the method returns the pager's current item. The dot container is only
     * checked to hold exactly four children, one per picture.
     */
    private static int selectedDot(Device device) {
        ViewGroup dots = (ViewGroup) device.view("tutorial_progress_dots_container");
        assertEquals(4, dots.getChildCount());
        return ((ViewPager) device.view("pager")).getCurrentItem();
    }

    @Test
    public void tapsPageThroughFourPicturesAndTheLastTapOpensLogin() throws Exception {
        Device device = tutorial();
        // The tutorial starts on page 0 with got-it hidden.
        assertEquals(0, selectedDot(device));
        assertEquals(View.GONE, device.view("got_it_button").getVisibility());
        // Each of the three taps at x=100 moves one page forward, so after the loop the pager is
        // on page 3, the last of four.
        for (int page = 1; page < 4; page++) {
            touch(device, 100, 100);
            assertEquals(page, selectedDot(device));
        }
        // The got-it button becomes visible only once the last page is reached.
        assertEquals(View.VISIBLE, device.view("got_it_button").getVisibility());
        // On the last page a tap ends the tutorial instead of moving forward.
        touch(device, 100, 100);
        assertEquals(PatientLoginActivity.class, device.current().getClass());
        device.close();
    }

    @Test
    public void onTheLastPageGotItOrAFlingLeaveAndBackStepsAPageBack() throws Exception {
        Device device = tutorial();
        ((ViewPager) device.view("pager")).setCurrentItem(3, false);
        device.settle();
        // On the last page, back moves to page 2 instead of leaving the tutorial.
        device.current().onBackPressed();
        assertEquals(2, selectedDot(device));
        ((ViewPager) device.view("pager")).setCurrentItem(3, false);
        device.settle();
        tap(device, "got_it_button");
        assertEquals(PatientLoginActivity.class, device.current().getClass());
        device.close();

        // A new device is needed because the first one has already left the tutorial for login.
        device = tutorial();
        ((ViewPager) device.view("pager")).setCurrentItem(3, false);
        device.settle();
        // A leftward swipe from 600 to 50 on the last page leaves the tutorial for login.
        touch(device, 600, 50);
        assertEquals(PatientLoginActivity.class, device.current().getClass());
        device.close();
    }

    @Test
    public void aTouchOnGotItOpensLoginOnce() throws Exception {
        Device device = tutorial();
        ((ViewPager) device.view("pager")).setCurrentItem(3, false);
        device.settle();
        View button = device.view("got_it_button");
        // getLocationInWindow fills at with the button's top-left corner. Adding half the width
        // and height aims the touch at the button's centre, so the button handles it rather than
        // the pager.
        int[] at = new int[2];
        button.getLocationInWindow(at);
        Activity a = device.current();
        long t = SystemClock.uptimeMillis();
        float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        device.settle();
        // Drains every start request the application recorded. Exactly one is allowed, so a single
        // touch must not start login twice through both the button and the pager tap.
        int started = 0;
        while (shadowOf(a.getApplication()).getNextStartedActivity() != null) started++;
        assertEquals(1, started);
        device.close();
    }
}
