/*
 * Counts down a timeout and runs an action on the main thread when it expires, unless reject is
 * called first. startCountDown arms an RxJava timer. reject cancels the timer and marks the
 * detector so a tick delivered later does nothing. getWaitTime counts from the constructor, not
 * from startCountDown, and is capped at the timeout.
 */
package com.nortadex.britera.framework.core.calls.video.twilio;

import com.nortadex.britera.framework.core.func.Action;
import com.nortadex.britera.framework.core.model.TimeInterval;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

final class CallMissDetector {

    private final TimeInterval timeout;
    private final Action executeActionOnTimeout;
    private Disposable timerSubscription;
    private long startTimeInMillis;
    private boolean isRejected;
    private boolean isTimeoutReached;

    private static long nowTime() {
        return System.currentTimeMillis();
    }

    CallMissDetector(final TimeInterval timeout, final Action executeActionOnTimeout) {
        this.timeout = timeout;
        this.executeActionOnTimeout = executeActionOnTimeout;
        isRejected = false;
        isTimeoutReached = false;
        startTimeInMillis = nowTime();
    }

    TimeInterval getWaitTime() {
        // Example: with a 30 s timeout and the detector created at t=0, this returns 10 s at t=10
        // s and 30 s at t=50 s. The value keeps growing after reject until it hits the cap.
        return TimeInterval.ofMilliseconds(Math.min(nowTime() - startTimeInMillis, timeout.toMillis()));
    }

    CallMissDetector startCountDown() {
        // Disposing any earlier timer first makes a second startCountDown restart the countdown
        // instead of running two timers.
        disposeTimerSubscription();
        timerSubscription = Observable.timer(timeout.getValue(), timeout.getTimeUnit())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) throws Exception {
                        // isRejected is checked again here, so a tick delivered after reject
                        // neither runs the action nor sets isTimeoutReached.
                        isTimeoutReached = !isRejected;
                        if (!isRejected) executeActionOnTimeout.run();
                        disposeTimerSubscription();
                    }
                });
        return this;
    }

    private void disposeTimerSubscription() {
        if (timerSubscription != null && !timerSubscription.isDisposed()) {
            timerSubscription.dispose();
        }
    }


    /**
     * Nothing resets isRejected, not even startCountDown, so a rejected detector never runs its
     * action.
     */
    void reject() {
        isRejected = true;
        disposeTimerSubscription();
    }

    public boolean isTimeoutReached() {
        return isTimeoutReached;
    }
}
