/*
 * Callbacks for AvDialer's host: video call start and end, plus the ends of custom phone-line and
 * nurse-line calls, each end carrying an optional failure.
 */
package io.britera.android.patient.modules.main;

import com.nortadex.britera.framework.core.func.Optional;

interface AvDialerDelegate {
        void onVideoCallStarted();
        void onVideoCallCompleted(Optional<? extends Throwable> error);
        void onCustomPhoneLineCompleted(Optional<? extends Throwable> failureReason);
        void onNurswiseCallFinished(Optional<? extends Throwable> failureReason);
    }
