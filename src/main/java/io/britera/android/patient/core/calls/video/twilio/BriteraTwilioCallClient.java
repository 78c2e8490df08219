/*
 * CallClient that owns at most one BriteraTwilioCall. Control methods forward to the active call
 * and do nothing when there is none. startCall checks the params, ends any existing call, bumps a
 * generation counter and connects a new call whose delegate remembers that generation. When a call
 * ends, its delegate releases the active call only if its generation is still current, so a late
 * callback from a replaced call cannot release its successor. Releasing reports the call's summary
 * to the listener and then drops the reference.
 */
package io.britera.android.patient.core.calls.video.twilio;

import android.content.Context;
import android.media.AudioManager;
import android.view.ViewGroup;

import io.britera.android.patient.core.model.TimeInterval;

import call.CallClient;
import call.CallOptions;
import call.CallParams;
import call.CallState;
import call.CallSummary;

import util.Preconditions;

import network.NetworkMonitor;

public class BriteraTwilioCallClient implements CallClient {
    private final NetworkMonitor networkMonitor;
    private final Context context;
    private final AudioManager audioManager;
    /**
     * Starts as Listener.EMPTY, so events before setListener are dropped.
     */
    private CallClient.Listener listener;

    private BriteraTwilioCall activeCall;
    /**
     * Counts started calls; each call's delegate compares it with the value it captured.
     */
    private int callGeneration;

    public BriteraTwilioCallClient(Context context, NetworkMonitor networkMonitor) {
        this.context = Preconditions.checkNotNull(context);
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.networkMonitor = Preconditions.checkNotNull(networkMonitor);
        this.listener = Listener.EMPTY;
    }

    /**
     * The null check makes a second release a no-op, so each call reports onCallEnded at most
     * once.
     */
    private void releaseActiveCall() {
        if (activeCall != null) {
            // Notify client of call end
            listener.onCallEnded(
                    activeCall.toSummary()
            );

            // Stop tracking current call
            activeCall = null;
        }
    }

    // ----------------------
    // Control
    // ----------------------

    @Override
    public void setOptions(CallOptions options) {
        if (activeCall != null) {
            activeCall.setOptions(options);
        }
    }

    @Override
    public void toggleMute() {
        if (activeCall != null) {
            activeCall.toggleMute();
        }
    }

    @Override
    public void attachLocalVideo(ViewGroup layout) {
        if (activeCall != null) {
            activeCall.attachLocalVideo(layout);
        }
    }

    @Override
    public void enableLocalVideo(boolean isEnabled) {
        if (activeCall != null) {
            activeCall.enableLocalVideo(isEnabled);
        }
    }

    @Override
    public boolean isLocalVideoEnabled() {
        // Reports false when there is no call.
        return activeCall != null && activeCall.isLocalVideoEnabled();
    }

    @Override
    public void attachRemoteVideo(ViewGroup layout) {
        if (activeCall != null) {
            activeCall.attachRemoteVideo(layout);
        }
    }

    @Override
    public void detachRemoteVideo() {
        if (activeCall != null) {
            activeCall.detachRemoteVideo();
        }
    }

    @Override
    public void hangUp() {
        // Goes through userHangUp, so the end state depends on whether a participant had joined.
        if (activeCall != null) {
            activeCall.userHangUp();
        }
    }

    @Override
    public void switchCamera() {
        if (activeCall != null) {
            activeCall.switchCamera();
        }
    }

    // ----------------------
    // Setup
    // ----------------------

    public void startCall(CallParams params, TimeInterval timeout, CallOptions options, boolean isAudioCall) {
        // Sanity checks and preconditions
        Preconditions.checkNotNull(params);
        Preconditions.checkNotNull(timeout);

        // Missing credentials end the request at once with an ErrorBeforeChat summary, and no call
        // object is created.
        if (!params.hasKey("token") || !params.hasKey("room_id")) {
            listener.onCallEnded(
                    CallSummary.fromState(CallState.ErrorBeforeChat)
            );
            return;
        }

        if (isConnectBlocked()) {
            listener.onCallEnded(CallSummary.fromState(CallState.ErrorBeforeChat));
            return;
        }

        // Throws if either value is blank, before any existing call is touched.
        BriteraTwilioCall.CallConnectionEntity connection =
            new BriteraTwilioCall.CallConnectionEntity(
                params.getValue("token", String.class).get(),
                params.getValue("room_id", String.class).get(), timeout, isAudioCall);

        if (activeCall != null) {
            // userHangUp reaches endCall, whose delegate still matches the generation and releases
            // the call itself; the explicit release below then finds activeCall null and does
            // nothing.
            activeCall.userHangUp();
            releaseActiveCall();
        }
        // Incremented only after the old call is released, so the old delegate's check above still
        // matched during its hang-up.
        callGeneration++;

        activeCall = new BriteraTwilioCall(
                context,
                audioManager,
                networkMonitor,
                createCallDelegate()
        ).connect(connection);

        audioManager.setSpeakerphoneOn(true);
        // Runs after activeCall is assigned, because setOptions ignores options when there is no
        // active call.
        setOptions(options);
    }

    // Connecting is never blocked by this client.
    public boolean isConnectBlocked() {
        return false;
    }

    private BriteraTwilioCall.Delegate createCallDelegate() {
        // Captures the counter at creation so this delegate can tell later whether its call is
        // still the current one.
        final int generation = callGeneration;
        return new BriteraTwilioCall.Delegate() {
            @Override
            public void onConnectedToCall() {
                // Connect and join events are forwarded without the generation check; only the end
                // events are filtered.
                listener.onConnectedToCall();
            }

            @Override
            public void onDisconnectedFromCall() {
                if (generation == callGeneration) {
                    releaseActiveCall();
                }
            }

            @Override
            public void onParticipantJoinedCall() {
                listener.onParticipantJoinedCall();
            }

            @Override
            public void onUninitialized() {
                if (generation == callGeneration) {
                    releaseActiveCall();
                }
            }
        };
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void startCall(CallParams some, TimeInterval another, boolean audioCall) {
        // Uses CallOptions.DEFAULT for the options.
        startCall(some, another, CallOptions.DEFAULT, audioCall);
    }
}
