/*
 * Runs one Twilio video call and records how it ended. connect starts a CallMissDetector
 * countdown, subscribes to network status and joins the room. The timeout, hangup, a network drop
 * and the Twilio callbacks all lead into the private disconnect, which stores the reason, stops
 * listening and counting, leaves the room and notifies the Delegate. connect must come before
 * hangup, the Twilio callbacks or getCallEndInfo, because they all use callMissDetector, which is
 * null until then.
 */
package com.nortadex.britera.framework.core.calls.video.twilio;

import android.content.Context;
import android.media.AudioManager;

import com.nortadex.britera.framework.core.calls.video.CallEndInfo;
import com.nortadex.britera.framework.core.calls.video.CallEndReason;
import com.nortadex.britera.framework.core.calls.video.CallStatistics;
import com.nortadex.britera.framework.core.func.Action;
import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.manager.NetworkStatusManager;
import com.nortadex.britera.framework.core.model.TimeInterval;
import com.twilio.video.StatsReport;

import org.apache.commons.lang3.StringUtils;

public class BriteraTwilioCall extends TwilioCall implements TwilioCall.TwilioCallDelegate {
    private final NetworkStatusManager networkMonitor;
    private final Delegate delegate;

    private CallMissDetector callMissDetector;
    /**
     * Stays None until a disconnect runs, so a CallEndInfo built before that reports None.
     */
    private CallEndReason endReason = CallEndReason.None;
    private Throwable endError;
    private boolean isParticipantJoined;
    private boolean hasConnected;
    /**
     * The two latest statistics reports, shifted in onStatisticsReceived; prevStats stays null
     * until a second report arrives.
     */
    private StatsReport prevStats;
    private StatsReport currentStats;

    public BriteraTwilioCall(
            Context context,
            AudioManager audioManager,
            NetworkStatusManager networkMonitor,
            Delegate delegate) {
        super(context, audioManager);
        this.networkMonitor = networkMonitor;
        this.delegate = delegate;

        // The speakerphone is switched on as soon as the call object is created, before any
        // connection is made.
        audioManager.setSpeakerphoneOn(true);

        // Makes this object the receiver of the base class callbacks such as onConnected,
        // onParticipantJoined and onError.
        setCallDelegate(this);
    }

    public CallEndInfo getCallEndInfo() {
        return new CallEndInfo(
                getEndReason(),
                getEndError(),
                isParticipantJoined(),
                getWaitTime(),
                getCallStatistics(),
                getCallStatisticsForLastSeconds()
        );
    }

    private Throwable getEndError() {
        return endError;
    }

    private CallEndReason getEndReason() {
        return endReason;
    }

    private boolean isParticipantJoined() {
        return isParticipantJoined;
    }

    /**
     * Measured from when connect created the detector and capped at the timeout. With a 30 s
     * timeout, reading at 12 s gives 12 s, and reading at 45 s gives 30 s.
     */
    private TimeInterval getWaitTime() {
        return callMissDetector.getWaitTime();
    }

    private CallStatistics getCallStatistics() {
        return new TwilioCallStatistics(currentStats);
    }

    private CallStatistics getCallStatisticsForLastSeconds() {
        // Pairs the latest report with the one before it, so the result covers only the span
        // between the two most recent reports.
        return new TwilioCallStatisticsDiff(
                new TwilioCallStatistics(currentStats),
                new TwilioCallStatistics(prevStats)
        );
    }

    public BriteraTwilioCall connect(CallConnectionEntity callConnectionEntity) {
        // The countdown starts before the listener is added and the room is joined, so wait time
        // is counted from this call. The timer delivers onTimeOut on the main thread unless it has
        // been rejected.
        callMissDetector = new CallMissDetector(
                callConnectionEntity.getTimeout(),
                new Action() {
                    @Override
                    public void run() {
                        onTimeOut();
                    }
                }
        ).startCountDown();
        networkMonitor.addNetworkStatusChangeListener(networkStatusChangeListener);
        super.connect(callConnectionEntity.getTwilioTokenId(), callConnectionEntity.getRoomId());
        return this;
    }

    /**
     * A participant joining rejects the detector, so reaching this means nobody joined in time.
     * The reason is NoParticipant if the room had connected, otherwise TimeOutBeforeJoined.
     */
    private void onTimeOut() {
        disconnect(hasConnected
                ? CallEndReason.NoParticipant
                : CallEndReason.TimeOutBeforeJoined
                , null);
    }

    /**
     * Hanging up before any participant joined is recorded as Canceled rather than Hangup.
     */
    public void hangup() {
        disconnect(isParticipantJoined
                ? CallEndReason.Hangup
                : CallEndReason.Canceled
                , null);
    }

    /**
     * The reason and error are stored before the delegate is told, so getCallEndInfo read from
     * onDisconnectedFromCall sees them. The network listener and countdown are stopped before
     * leaving the room, so neither can start another disconnect. Each call overwrites the stored
     * reason and notifies the delegate again.
     */
    private void disconnect(CallEndReason endReason, Throwable endError) {
        this.endReason = endReason;
        this.endError = endError;
        networkMonitor.removeNetworkStatusChangeListener(networkStatusChangeListener);
        callMissDetector.reject();
        disconnect();
        delegate.onDisconnectedFromCall();
    }

    @Override
    public void onConnected() {
        hasConnected = true;
        delegate.onConnectedToCall();
    }

    @Override
    public void onParticipantJoined() {
        isParticipantJoined = true;
        // Rejecting the countdown here means a later timer tick can no longer end the call.
        callMissDetector.reject();
        delegate.onParticipantJoinedCall();
    }

    @Override
    public void onParticipantLeft() {
        // Leaving after having joined ends the call as ParticipantLeft; otherwise the reason is
        // NoParticipant.
        if (isParticipantJoined) disconnect(CallEndReason.ParticipantLeft, null);
        else disconnect(CallEndReason.NoParticipant, null);
    }

    @Override
    public void onStatisticsReceived(StatsReport statsReport) {
        // Shifts the window: after reports A and then B, prevStats is A and currentStats is B.
        prevStats = currentStats;
        currentStats = statsReport;
    }

    @Override
    public void onError(Throwable th) {
        // disconnect rejects the countdown again. The second reject only sets the same flag and
        // finds the timer already disposed, so it has no further effect.
        callMissDetector.reject();
        disconnect(isParticipantJoined
                ? CallEndReason.ErrorInChat
                : CallEndReason.ErrorBeforeChat
                , th);
    }

    /**
     * Only a switch to offline ends the call, as PoorNetworkInChat or PoorNetworkBeforeChat
     * depending on whether a participant joined; other status changes do nothing. The listener is
     * added in connect and removed in disconnect.
     */
    private final NetworkStatusManager.OnNetworkStatusChangeListener networkStatusChangeListener =
            new NetworkStatusManager.OnNetworkStatusChangeListener() {
                @Override
                public void onNetworkStatusChanged(NetworkStatusManager.NetworkStatus newStatus) {
                    if (newStatus.isOffline()) {
                        disconnect(isParticipantJoined
                                ? CallEndReason.PoorNetworkInChat
                                : CallEndReason.PoorNetworkBeforeChat, null);
                    }
                }
            };

    /**
     * The conversation-ended and debug callbacks do nothing here; the call's end comes only from
     * the paths that reach the private disconnect.
     */
    @Override
    public void onConversationEnded() {
    }

    @Override
    public void onDebugMessage(String s) {
    }

    @Override
    public void onUninitialized() {
        delegate.onUninitialized();
    }

    /**
     * Callbacks to the owner of the call; onDisconnectedFromCall follows every end that goes
     * through the private disconnect, whatever the reason.
     */
    public interface Delegate {

        void onConnectedToCall();

        void onParticipantJoinedCall();

        void onDisconnectedFromCall();

        void onUninitialized();
    }

    /**
     * Connection parameters checked at construction: the token and room id must be non-blank and
     * the timeout non-null, otherwise Preconditions throws.
     */
    static final class CallConnectionEntity {

        private final String twilioTokenId;
        private final String roomId;
        private final TimeInterval timeout;

        CallConnectionEntity(String twilioTokenId, String roomId, TimeInterval timeout) {
            Preconditions.checkState(StringUtils.isNotBlank(twilioTokenId));
            Preconditions.checkState(StringUtils.isNotBlank(roomId));
            this.twilioTokenId = twilioTokenId;
            this.roomId = roomId;
            this.timeout = Preconditions.checkNotNull(timeout);
        }

        String getTwilioTokenId() {
            return twilioTokenId;
        }

        String getRoomId() {
            return roomId;
        }

        TimeInterval getTimeout() {
            return timeout;
        }
    }
}
