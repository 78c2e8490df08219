/*
 * Stand-in for SingleActivity of Magellan's support module (com.wealthfront:magellan-support 1.x),
 * which is not served. Written from its callers (PatientMainActivity, SdkMainActivity) against the
 * served Magellan core 1.1.0: an AppCompatActivity that shows the screens of one Magellan
 * Navigator. The subclass supplies the navigator (createNavigator) and sets a content view that
 * holds a ScreenContainer with id magellan_container in its onCreate; the navigator is bound to
 * the activity in onPostCreate, after that content view exists. The lifecycle calls, state saving
 * and Back are forwarded to the navigator; Back falls through to the activity when no screen
 * handles it and the history is at its root.
 */
package com.wealthfront.magellan.support;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.wealthfront.magellan.Navigator;

public abstract class SingleActivity extends AppCompatActivity {

    private Navigator navigator;

    protected abstract Navigator createNavigator();

    protected final Navigator getNavigator() {
        return navigator;
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigator = createNavigator();
    }

    @Override
    protected void onPostCreate(@Nullable final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        navigator.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        navigator.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigator.onResume(this);
    }

    @Override
    protected void onPause() {
        navigator.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        navigator.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!navigator.handleBack()) {
            super.onBackPressed();
        }
    }
}
