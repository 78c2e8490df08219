/*
 * Adds call-lifecycle rules to a TwilioCall. connect starts a timeout timer and a network
 * listener, then connects the base call. The instance registers as the base call's delegate, so
 * base callbacks land here, and each terminal event passes through endCall. endCall records the
 * final CallState and error, unregisters the listener, cancels the timer, hangs up and tells
 * delegate2. participantJoined picks between the before-chat and in-chat variant of each end
 * state, and toSummary reads the recorded values afterwards. connect must run before anything that
 * touches timeoutTimer, because the timer is only created there.
 */
package io.britera.android.patient.core.calls.video.twilio;

import android.content.Context;
import android.media.AudioManager;

import com.twilio.video.StatsReport;

import io.britera.android.patient.core.model.TimeInterval;

import call.CallState;
import call.CallSummary;
import call.Stats;

import text.StringUtils;

import util.Preconditions;

import network.NetworkMonitor;

public class BriteraTwilioCall extends TwilioCall implements TwilioCall.TwilioCallDelegate {
    /**
     * Stays None until endCall sets the final state.
     */
    private CallState state = CallState.None;
    private final Delegate delegate2;
    private final NetworkMonitor networkMonitor;
    /**
     * Set when the remote participant arrives; connected only means this side reached the room.
     */
    private boolean participantJoined;
    private boolean connected;
    /**
     * Null until connect; endCall, onError, onParticipantJoined and getCallDuration all
     * dereference it.
     */
    private TimeoutTimer timeoutTimer;
    /**
     * Holds the report before latestStats, so the summary can hold the last two reports.
     */
    private StatsReport previousStats;
    private StatsReport latestStats;
    private Throwable error;

    public BriteraTwilioCall(Context context, AudioManager audioManager, NetworkMonitor networkMonitor, Delegate delegate) {
        super(context, audioManager);
        this.networkMonitor = networkMonitor;
        delegate2 = delegate;
        audioManager.setSpeakerphoneOn(true);
        // Routes the base call's callbacks to the overrides below.
        setDelegate(this);
    }

    /**
     * Shared exit path: the state and error are stored before delegate2 is told, so a summary
     * built in response to onDisconnectedFromCall already sees them.
     */
    private void endCall(CallState newState, Throwable error) {
        state = newState;
        this.error = error;
        this.networkMonitor.removeListener(this.networkStatusListener);
        timeoutTimer.cancel();
        hangUp();
        delegate2.onDisconnectedFromCall();
    }

    /**
     * The timer is cancelled when a participant joins, so this handles only an empty room:
     * noParticipant if the room was reached, TimeOutBeforeJoined if not even that happened.
     */
    private void onJoinTimeout() {
        CallState newState = connected
                ? CallState.noParticipant
                : CallState.TimeOutBeforeJoined;

        endCall(newState, null);
    }

    public BriteraTwilioCall connect(CallConnectionEntity dto) {
        // Created before the base connect so that an error callback during connecting finds a
        // timer to cancel.
        timeoutTimer = new TimeoutTimer(dto.getTimeout(), this::onTimeout).start();
        networkMonitor.addListener(networkStatusListener);
        super.connect(dto.getTwilioTokenId(), dto.getRoomId(), dto.isAudioCall());
        return this;
    }

    public CallSummary toSummary() {
        return new CallSummary(
                getState(),
                getError(),
                isParticipantJoined(),
                getCallDuration(),
                getLatestStats(),
                getStatsHistory()
        );
    }

    /**
     * A hang-up after someone joined is a normal hangUp; before that it counts as canceled.
     */
    public void userHangUp() {
        CallState newState = participantJoined
                ? CallState.hangUp
                : CallState.canceled;

        endCall(newState, null);
    }

    @Override
    public void onConnected() {
        connected = true;
        delegate2.onConnectedToCall();
    }

    @Override
    public void onError(Throwable error) {
        // endCall cancels the timer again, so this earlier cancel only makes the ordering
        // explicit.
        timeoutTimer.cancel();

        CallState callState = participantJoined
                ? CallState.ErrorInChat
                : CallState.ErrorBeforeChat;

        endCall(callState, error);
    }

    @Override
    public void onParticipantJoined() {
        participantJoined = true;
        timeoutTimer.cancel();
        delegate2.onParticipantJoinedCall();
    }

    @Override
    public void onParticipantLeft() {
        // A leave before any join ends as noParticipant, the same state as an expired join timeout
        // on a connected call.
        if (participantJoined) {
            endCall(CallState.participantLeft, null);
        } else {
            endCall(CallState.noParticipant, null);
        }
    }

    @Override
    public void onStatisticsReceived(StatsReport statsReport) {
        // Shifts the window: the old latest becomes previous and the new report becomes latest.
        previousStats = latestStats;
        latestStats = statsReport;
    }

    @Override
    public void onUninitialized() {
        delegate2.onUninitialized();
    }

    @Override
    public void onConversationEnded() {
    }

    @Override
    public void onDebugMessage(String message) {
    }

    // -----------------------------
    // Internals
    // -----------------------------

    private Stats getLatestStats() {
        // Before any statistics arrive latestStats is null, so SingleStats receives null here.
        return new SingleStats(latestStats);
    }

    private Stats getStatsHistory() {
        // Latest first, then previous; both may be null early in a call.
        return new StatsPair(new SingleStats(latestStats), new SingleStats(previousStats));
    }

    private Throwable getError() {
        return error;
    }

    private CallState getState() {
        return state;
    }

    /**
     * The timer is started in connect and also supplies the call duration.
     */
    private TimeInterval getCallDuration() {
        return timeoutTimer.getDuration();
    }

    private boolean isParticipantJoined() {
        return participantJoined;
    }

    private void onTimeout() {
        onJoinTimeout();
    }


    /**
     * Only a poor status ends the call; every other status change is ignored.
     */
    private final NetworkMonitor.StatusListener networkStatusListener = new NetworkMonitor.StatusListener() {
        @Override
        public void onNetworkStatusChanged(NetworkMonitor.NetworkStatus networkStatus) {
            if (networkStatus.isPoor()) {
                CallState state = participantJoined
                        ? CallState.PoorNetworkInChat
                        : CallState.PoorNetworkBeforeChat;

                endCall(state, null);
            }
        }
    };

    // Nested types

    public interface Delegate {
        void onConnectedToCall();

        /**
         * Called from endCall after the hang-up, once the final state is stored.
         */
        void onDisconnectedFromCall();

        void onParticipantJoinedCall();

        void onUninitialized();
    }

    public interface CallPointer {
        TwilioCall getActiveCall();

        void setActiveCall(TwilioCall activeCall);

        void clearActiveCall();
    }

    /**
     * Validated connection input: a blank token or room id, or a null timeout, is rejected by
     * Preconditions before a call is built.
     */
    static final class CallConnectionEntity {
        private final String twilioTokenId;
        private final String roomId;
        private final TimeInterval timeout;
        private final boolean isAudioCall;

        CallConnectionEntity(String twilioTokenId, String roomId, TimeInterval timeout, boolean isAudioCall) {
            Preconditions.checkArgument(StringUtils.isNotBlank(twilioTokenId));
            Preconditions.checkArgument(StringUtils.isNotBlank(roomId));
            this.twilioTokenId = twilioTokenId;
            this.roomId = roomId;
            this.timeout = Preconditions.checkNotNull(timeout);
            this.isAudioCall = isAudioCall;
        }

        String getRoomId() {
            return roomId;
        }

        TimeInterval getTimeout() {
            return timeout;
        }

        String getTwilioTokenId() {
            return twilioTokenId;
        }

        public boolean isAudioCall() {
            return isAudioCall;
        }
    }
}
