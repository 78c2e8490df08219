package io.britera.android.patient;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.os.Bundle;

/**
 * Tells when the application as a whole enters the foreground (an activity starts while the app
 * was in the background) and the background (the app's onTrimMemory reports that its UI is
 * hidden, passed in through handleOnTrimMemory).
 */
public abstract class AbstractApplicationLifeCycleHelper {

    private boolean inForeground = false;

    public AbstractApplicationLifeCycleHelper(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (!inForeground) {
                    inForeground = true;
                    applicationEnteredForeground();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    protected abstract void applicationEnteredForeground();

    protected abstract void applicationEnteredBackground();

    /**
     * TRIM_MEMORY_UI_HIDDEN and the levels above it are sent only once no UI of the app is
     * visible; the levels below it come while the app is still running in the foreground.
     */
    public void handleOnTrimMemory(int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && inForeground) {
            inForeground = false;
            applicationEnteredBackground();
        }
    }

    public boolean isInForeground() {
        return inForeground;
    }
}
