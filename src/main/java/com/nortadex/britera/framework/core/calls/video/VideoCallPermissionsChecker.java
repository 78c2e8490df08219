package com.nortadex.britera.framework.core.calls.video;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.core.content.ContextCompat;

import com.nortadex.britera.framework.core.func.Action;
import com.nortadex.britera.framework.core.func.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes sure the camera and microphone permissions a video call needs are granted, asking the
 * user for the missing ones. The answer comes back to a small fragment added to the activity, so
 * the activity itself needs no permission-result code.
 */
public final class VideoCallPermissionsChecker {

    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
    private static final String REQUEST_FRAGMENT_TAG =
            VideoCallPermissionsChecker.class.getCanonicalName() + ".REQUEST";
    private static final int PERMISSIONS_REQUEST_CODE = 4107;

    private final Activity activity;

    public VideoCallPermissionsChecker(final Activity activity) {
        this.activity = Preconditions.checkNotNull(activity);
    }

    /**
     * A refusal does nothing.
     */
    public void checkRequiredPermissions(final Action onGranted) {
        checkRequiredPermissions(onGranted, Action.EMPTY);
    }

    /**
     * Runs onGranted right away when everything is already granted. Otherwise the user is asked,
     * and onGranted or onDenied runs with the answer.
     */
    public void checkRequiredPermissions(final Action onGranted, final Action onDenied) {
        final List<String> missingPermissions = new ArrayList<>();
        for (final String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }

        if (missingPermissions.isEmpty()) {
            onGranted.run();
            return;
        }

        final PermissionsRequestFragment requestFragment = new PermissionsRequestFragment();
        requestFragment.setRequest(
                missingPermissions.toArray(new String[missingPermissions.size()]), onGranted, onDenied);
        activity.getFragmentManager()
                .beginTransaction()
                .add(requestFragment, REQUEST_FRAGMENT_TAG)
                .commit();
    }

    /**
     * Asks once, when added, and removes itself when the answer comes. A copy that the system
     * re-creates (after a configuration change) has no request and just removes itself.
     */
    public static final class PermissionsRequestFragment extends Fragment {
        private String[] permissions;
        private Action onGranted;
        private Action onDenied;

        void setRequest(final String[] permissions, final Action onGranted, final Action onDenied) {
            this.permissions = permissions;
            this.onGranted = onGranted;
            this.onDenied = onDenied;
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                removeSelf();
            } else {
                requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(final int requestCode,
                                               final String[] permissions,
                                               final int[] grantResults) {
            if (requestCode != PERMISSIONS_REQUEST_CODE) {
                return;
            }
            removeSelf();

            // An empty result means the request was interrupted, which counts as a refusal.
            boolean allGranted = grantResults.length > 0;
            for (final int grantResult : grantResults) {
                allGranted &= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            if (allGranted) {
                onGranted.run();
            } else {
                onDenied.run();
            }
        }

        private void removeSelf() {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
