/*
 * Turns the application's activity lifecycle callbacks into a stream of LifecycleEvent values,
 * each pairing the activity with its EventType. BriteraSdk registers an instance with the
 * Application, waits for the first Resumed event of SdkMainActivity, then unregisters it.
 */
package com.nortadex.lib.pacifysdk.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

final class RxActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    /**
     * A PublishSubject passes on only events emitted after subscription and keeps no history, so
     * BriteraSdk subscribes before it starts SdkMainActivity.
     */
    private final PublishSubject<LifecycleEvent> eventsPipe = PublishSubject.create();

    Observable<LifecycleEvent> asObservable() {
        // Subscribers receive events on the Android main-thread scheduler rather than directly
        // inside the lifecycle callback.
        return eventsPipe.observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        eventsPipe.onNext(new LifecycleEvent(activity, EventType.Created));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        eventsPipe.onNext(new LifecycleEvent(activity, EventType.Started));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        eventsPipe.onNext(new LifecycleEvent(activity, EventType.Resumed));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        eventsPipe.onNext(new LifecycleEvent(activity, EventType.Paused));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        eventsPipe.onNext(new LifecycleEvent(activity, EventType.Stopped));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        eventsPipe.onNext(new LifecycleEvent(activity, EventType.SaveInstanceState));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        eventsPipe.onNext(new LifecycleEvent(activity, EventType.Destroyed));
    }

    final static class LifecycleEvent {

        private final Activity activity;
        private final EventType eventType;

        LifecycleEvent(Activity activity, EventType eventType) {
            this.activity = activity;
            this.eventType = eventType;
        }

        boolean isActivityOfType(Class<? extends Activity> activityClazz) {
            // Uses isInstance, so subclasses of the given type also match.
            return activityClazz.isInstance(activity);
        }

        EventType getEventType() {
            return eventType;
        }
    }

    enum EventType {
        Created, Started, Resumed, Paused, Stopped, SaveInstanceState, Destroyed
    }
}
