/*
 * Wraps one Twilio Video room session: connect picks a camera whose facing matches frontFacing,
 * builds or reuses local audio and video tracks, and joins the room with listeners created in this
 * class. Room, participant and capturer callbacks store remote tracks, start a repeating
 * statistics poll, switch the audio mode and forward events to two sinks: the delegate gets
 * errors, debug text, lifecycle and statistics, while the call handler gets mute, camera and
 * remote-video changes. Callers attach views into their own containers once tracks exist, and each
 * attach first removes the previous view. hangUp runs once, guarded by ended; pauseCall and
 * resumeCall save and restore video and microphone state.
 */
package io.britera.android.patient.core.calls.video.twilio;

import android.content.Context;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.twilio.video.AudioTrack;
import com.twilio.video.Camera2Capturer;
import com.twilio.video.ConnectOptions;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.LogLevel;
import com.twilio.video.NetworkQualityLevel;
import com.twilio.video.RemoteAudioTrack;
import com.twilio.video.RemoteAudioTrackPublication;
import com.twilio.video.RemoteDataTrack;
import com.twilio.video.RemoteDataTrackPublication;
import com.twilio.video.RemoteParticipant;
import com.twilio.video.RemoteVideoTrack;
import com.twilio.video.RemoteVideoTrackPublication;
import com.twilio.video.Room;
import com.twilio.video.StatsReport;
import com.twilio.video.TrackPriority;
import com.twilio.video.TwilioException;
import com.twilio.video.Video;
import com.twilio.video.VideoFormat;
import com.twilio.video.VideoTrack;
import com.twilio.video.VideoView;

import config.AppConfig;

import listeners.CallStatusListener;

import java.util.Collections;

import tvi.webrtc.Camera2Enumerator;

public abstract class TwilioCall {
    /**
     * May be null; setAudioMode then does nothing.
     */
    private final AudioManager audioManager;
    private Room room;
    private CallStatusListener callHandler;
    private TwilioCallDelegate delegate;
    private final Context context;
    private LocalAudioTrack localAudioTrack;
    private LocalVideoTrack localVideoTrack;
    /**
     * Set and cleared by the participant listener as remote audio is subscribed and unsubscribed.
     */
    private AudioTrack remoteAudioTrack;
    private Camera2Capturer capturer;
    private ViewGroup localContainer;
    private VideoView localVideoView;
    private VideoView remoteVideoView;
    private ViewGroup remoteContainer;
    private VideoTrack remoteVideoTrack;
    /**
     * Snapshot taken by pauseCall and read by resumeCall; starts true.
     */
    private boolean wasVideoEnabled;
    /**
     * Facing of the camera in use: connect searches for this facing, switchCamera for the opposite
     * one and flips this only after a match is found.
     */
    private Boolean frontFacing = Boolean.TRUE;
    /**
     * Mode read just before communication audio is enabled, so disabling can restore it;
     * MODE_INVALID until the first enable.
     */
    private int savedAudioMode = AudioManager.MODE_INVALID;
    /**
     * Read by onParticipantConnected so a participant joining during a pause still sees local
     * video off.
     */
    private boolean paused;
    private CountDownTimer statsTimer;
    /**
     * Microphone state saved by pauseCall before it forces mute, restored by resumeCall.
     */
    private boolean wasMicMuted;
    /**
     * Set once by hangUp; blocks a repeat hangUp and stops the statistics timer from restarting
     * itself.
     */
    private boolean ended = false;

    protected TwilioCall(final Context context, final AudioManager audioManager) {
        this.context = context;
        this.audioManager = audioManager;
        // Both listeners start as no-op EMPTY implementations, so callbacks arriving before a
        // setter runs go nowhere.
        delegate = TwilioCallDelegate.EMPTY;
        callHandler = CallStatusListener.EMPTY;
        wasVideoEnabled = true;

        // A context implementing BriteraTwilioCall.CallPointer is given this call; any other
        // context is accepted and the cast failure is ignored.
        try {
            ((BriteraTwilioCall.CallPointer) context).setActiveCall(this);
        } catch (ClassCastException ignored) {
        }
    }

    /**
     * Builds the text by joining the parts with no separator, after the method name and one space;
     * ("detachLocalVideo", "return", "x") gives "detachLocalVideo returnx". A null parts array
     * leaves just the name and the space.
     */
    private void logDebug(final String methodName, final String... messageParts) {
        String messageText = "";
        if (messageParts != null) {
            for (final String s : messageParts) {
                messageText += s;
            }
        }

        delegate.onDebugMessage(methodName + " " + messageText);
    }

    /**
     * Restarts capture at the capturer's current width, height and frame rate; any exception is
     * only printed, so resumeCall carries on.
     */
    private void startCapture() {
        final VideoFormat videoFormat = capturer.getCaptureFormat();
        try {
            capturer.startCapture(videoFormat.dimensions.width, videoFormat.dimensions.height, videoFormat.framerate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enabling saves the current mode, requests transient voice-call focus and switches to
     * communication mode; disabling restores the saved mode and gives focus back.
     */
    private void setAudioMode(final boolean enable) {
        if (audioManager != null) {
            if (enable) {
                savedAudioMode = audioManager.getMode();
                audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(savedAudioMode);
                audioManager.abandonAudioFocus(null);
            }
        }
    }

    /**
     * The timer is cancelled first so no getStats call runs against a room being disconnected.
     * Local tracks are released whether or not a room is held; with no room the delegate also
     * gets onUninitialized.
     */
    private void releaseResources() {
        if (statsTimer != null) {
            statsTimer.cancel();
        }

        if (room != null) {
            room.disconnect();
        } else {
            delegate.onUninitialized();
        }
        if (localVideoTrack != null) {
            localVideoTrack.release();
        }
        if (localAudioTrack != null) {
            localAudioTrack.release();
        }
    }

    /**
     * A fresh listener per participant routes its track events into this call before the delegate
     * hears of the join.
     */
    private void addParticipant(final RemoteParticipant participant) {
        participant.setListener(createParticipantListener());
        delegate.onParticipantJoined();
    }

    /**
     * Without a local audio track the handler is told muted is true, whatever was asked.
     */
    public void setMuted(final boolean mute) {
        if (localAudioTrack != null) {
            localAudioTrack.enable(!mute);
            callHandler.onMuteChanged(mute);
        } else {
            callHandler.onMuteChanged(true);
        }
    }

    /**
     * The snapshot must come before the calls below, because disabling video and muting would
     * overwrite the states being saved. With no video track yet, wasVideoEnabled is true so resume
     * will try to turn video on.
     */
    public void pauseCall() {
        paused = true;
        wasVideoEnabled = localVideoTrack == null || isLocalVideoEnabled();
        wasMicMuted = isMicMuted();
        // Capture is stopped only when video was on, matching the restart condition in resumeCall.
        if (wasVideoEnabled && capturer != null) {
            capturer.stopCapture();
        }
        enableLocalVideo(false);
        setMuted(true);
    }

    /**
     * Restores video and mute from the pauseCall snapshot; capture restarts only if video was on
     * and a capturer exists.
     */
    public void resumeCall() {
        paused = false;
        enableLocalVideo(wasVideoEnabled);
        setMuted(wasMicMuted);
        if (wasVideoEnabled && capturer != null) {
            startCapture();
        }
    }

    /**
     * Flips the track and reports the negated state: enabled true becomes enabled false, and
     * onMuteChanged(true) is sent.
     */
    public void toggleMute() {
        if (localAudioTrack != null) {
            final boolean enable = !localAudioTrack.isEnabled();
            localAudioTrack.enable(enable);
            callHandler.onMuteChanged(!enable);
        } else {
            callHandler.onMuteChanged(true);
        }
    }

    /**
     * Any earlier local view is detached first; with no local track the method returns before
     * storing the container, so nothing is shown.
     */
    public void attachLocalVideo(final ViewGroup container) {
        detachLocalVideo();
        if (localVideoTrack == null) {
            return;
        }

        localContainer = container;

        localVideoView = new VideoView(context);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        localVideoView.setLayoutParams(layoutParams);
        localContainer.addView(localVideoView);

        // The local preview asks for overlay z-order so it draws above the remote view, which uses
        // false.
        localVideoView.applyZOrder(true);

        localVideoTrack.addSink(localVideoView);
    }

    /**
     * Mirrors attachLocalVideo for the remote track; it does nothing until a remote video track
     * has been subscribed.
     */
    public void attachRemoteVideo(final ViewGroup container) {
        detachRemoteVideo();
        if (remoteVideoTrack == null) {
            return;
        }

        remoteContainer = container;

        remoteVideoView = new VideoView(context);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        remoteVideoView.setLayoutParams(layoutParams);
        remoteContainer.addView(remoteVideoView);

        remoteVideoView.applyZOrder(false);

        remoteVideoTrack.addSink(remoteVideoView);
    }

    /**
     * Steps run in order: choose a camera, build the capturer, create or reuse tracks, optionally
     * disable video, then connect. Failing to find a camera reports an error and stops before
     * anything is created; if Camera2 is unsupported the method returns without any callback.
     */
    public void connect(final String secret, final String conversationId, final boolean disableCamera) {
        // Debug builds log everything from the video library, others log at info level.
        Video.setLogLevel(AppConfig.isDebug ? LogLevel.ALL : LogLevel.INFO);

        final Camera2Enumerator enumerator = new Camera2Enumerator(context);
        final String cameraName;
        String tempCameraName = null;

        // Takes the first device whose facing matches frontFacing.
        for (final String deviceName : enumerator.getDeviceNames()) {
            if ((frontFacing && enumerator.isFrontFacing(deviceName)) || (!frontFacing && enumerator.isBackFacing(deviceName))) {
                tempCameraName = deviceName;
                break;
            }
        }

        if (tempCameraName == null) {
            delegate.onError(newError("Front camer not found"));
            return;
        }

        cameraName = tempCameraName;

        if (Camera2Capturer.isSupported(context)) {
            capturer = new Camera2Capturer(context, cameraName, createCapturerListener());

            // Tracks from an earlier connect are reused rather than created again.
            localVideoTrack = localVideoTrack == null ?
                    LocalVideoTrack.create(context, true, capturer, "some name") :
                    localVideoTrack;
            localAudioTrack = localAudioTrack == null ?
                    LocalAudioTrack.create(context, true) :
                    localAudioTrack;

            // Video is disabled before connecting, yet the track is still published below, so it
            // can be enabled later.
            if (disableCamera) {
                enableLocalVideo(false);
            }

            final ConnectOptions connectOptions = new ConnectOptions.Builder(secret).roomName(conversationId)
                    .audioTracks(Collections.singletonList(localAudioTrack))
                    .videoTracks(Collections.singletonList(localVideoTrack)).build();
            // The returned room is stored at once; onConnected stores the room it receives as
            // well.
            room = Video.connect(context, connectOptions, createRoomListener());
        }
    }

    /**
     * Needs track, view and container all set; otherwise it logs the reason and returns. The sink
     * is removed before the views, and removeAllViews clears every child of the container, not
     * just the video view.
     */
    public void detachLocalVideo() {
        if (localVideoTrack == null) {
            logDebug("detachLocalVideo", "return", "localVideoTrack == null");
            return;
        }
        if (localVideoView == null) {
            logDebug("detachLocalVideo", "return", "localVideoRenderer == null");
            return;
        }
        if (localContainer == null) {
            logDebug("detachLocalVideo", "return", "localVideoView == null");
            return;
        }

        localVideoTrack.removeSink(localVideoView);
        localContainer.removeAllViews();
        localVideoView = null;
        localContainer = null;
    }

    /**
     * Same rule as detachLocalVideo, applied to the remote track, view and container.
     */
    public void detachRemoteVideo() {
        if (remoteVideoView == null) {
            logDebug("detachRemoteVideo", "return", "remoteVideoRenderer == null");
            return;
        }
        if (remoteVideoTrack == null) {
            logDebug("detachRemoteVideo", "return", "remoteVideoTrack == null");
            return;
        }
        if (remoteContainer == null) {
            logDebug("detachRemoteVideo", "return", "remoteVideoView == null");
            return;
        }

        remoteVideoTrack.removeSink(remoteVideoView);
        remoteContainer.removeAllViews();
        remoteVideoView = null;
        remoteContainer = null;
    }

    /**
     * Views are detached before releaseResources so sinks come off the tracks before the tracks
     * are released.
     */
    public void hangUp() {
        if (!ended) {
            ended = true;

            detachLocalVideo();
            detachRemoteVideo();
            releaseResources();
        }
    }

    /**
     * Returns the track's state after the change, or false when no local video track exists.
     */
    public boolean enableLocalVideo(final boolean enable) {
        if (localVideoTrack != null) {
            localVideoTrack.enable(enable);
            return localVideoTrack.isEnabled();
        }

        return false;
    }

    /**
     * Searches for the facing opposite to frontFacing; it needs the capturer that connect created.
     * The call handler is told at once, not when the capturer reports the switch.
     */
    public void switchCamera() {
        final Camera2Enumerator enumerator = new Camera2Enumerator(context);
        final String cameraName;
        String tempCameraName = null;

        for (final String deviceName : enumerator.getDeviceNames()) {
            if ((!frontFacing && enumerator.isFrontFacing(deviceName)) || (frontFacing && enumerator.isBackFacing(deviceName))) {
                tempCameraName = deviceName;
                break;
            }
        }

        if (tempCameraName == null) {
            delegate.onError(newError("Cannot switch camera: not found"));
            return;
        }

        cameraName = tempCameraName;
        frontFacing = !frontFacing;
        capturer.switchCamera(cameraName);

        callHandler.onCameraSwitched();
    }

    /**
     * No local audio track counts as muted.
     */
    public boolean isMicMuted() {
        if (localAudioTrack != null) {
            return !localAudioTrack.isEnabled();
        } else {
            return true;
        }
    }

    /**
     * Most events are only logged; audio and video subscription events also store or clear the
     * remote track, and video ones tell the call handler.
     */
    private RemoteParticipant.Listener createParticipantListener() {
        return new RemoteParticipant.Listener() {
            @Override
            public void onAudioTrackDisabled(final RemoteParticipant remoteParticipant, final RemoteAudioTrackPublication remoteAudioTrackPublication) {
                delegate.onDebugMessage("RemoteParticipant onAudioTrackDisabled.");
            }

            @Override
            public void onAudioTrackEnabled(final RemoteParticipant remoteParticipant, final RemoteAudioTrackPublication remoteAudioTrackPublication) {
                delegate.onDebugMessage("RemoteParticipant onAudioTrackEnabled.");
            }

            @Override
            public void onAudioTrackPublishPriorityChanged(final RemoteParticipant remoteParticipant, final RemoteAudioTrackPublication remoteAudioTrackPublication, final TrackPriority trackPriority) {
                delegate.onDebugMessage("RemoteParticipant onAudioTrackPublishPriorityChanged.");
            }

            @Override
            public void onAudioTrackPublished(final RemoteParticipant remoteParticipant, final RemoteAudioTrackPublication remoteAudioTrackPublication) {
                delegate.onDebugMessage("RemoteParticipant onAudioTrackPublished.");
            }

            @Override
            public void onAudioTrackSubscribed(final RemoteParticipant remoteParticipant, final RemoteAudioTrackPublication remoteAudioTrackPublication, final RemoteAudioTrack remoteAudioTrack) {
                delegate.onDebugMessage("RemoteParticipant onAudioTrackSubscribed.");
                TwilioCall.this.remoteAudioTrack = remoteAudioTrack;
            }

            @Override
            public void onAudioTrackSubscriptionFailed(final RemoteParticipant remoteParticipant, final RemoteAudioTrackPublication remoteAudioTrackPublication, final TwilioException twilioException) {
                delegate.onDebugMessage("RemoteParticipant onAudioTrackSubscriptionFailed.");
            }

            @Override
            public void onAudioTrackUnpublished(final RemoteParticipant remoteParticipant, final RemoteAudioTrackPublication remoteAudioTrackPublication) {
                delegate.onDebugMessage("RemoteParticipant onAudioTrackUnpublished.");
            }

            @Override
            public void onAudioTrackUnsubscribed(final RemoteParticipant remoteParticipant, final RemoteAudioTrackPublication remoteAudioTrackPublication, final RemoteAudioTrack remoteAudioTrack) {
                delegate.onDebugMessage("RemoteParticipant onAudioTrackUnsubscribed.");
                TwilioCall.this.remoteAudioTrack = null;
            }

            @Override
            public void onDataTrackPublishPriorityChanged(final RemoteParticipant remoteParticipant, final RemoteDataTrackPublication remoteDataTrackPublication, final TrackPriority trackPriority) {
                delegate.onDebugMessage("RemoteParticipant onDataTrackPublishPriorityChanged.");
            }

            @Override
            public void onDataTrackPublished(final RemoteParticipant remoteParticipant, final RemoteDataTrackPublication remoteDataTrackPublication) {
                delegate.onDebugMessage("RemoteParticipant onDataTrackPublished.");
            }

            @Override
            public void onDataTrackSubscribed(final RemoteParticipant remoteParticipant, final RemoteDataTrackPublication remoteDataTrackPublication, final RemoteDataTrack remoteDataTrack) {
                delegate.onDebugMessage("RemoteParticipant onDataTrackSubscribed.");
            }

            @Override
            public void onDataTrackSubscriptionFailed(final RemoteParticipant remoteParticipant, final RemoteDataTrackPublication remoteDataTrackPublication, final TwilioException twilioException) {
                delegate.onDebugMessage("RemoteParticipant onDataTrackSubscriptionFailed.");
            }

            @Override
            public void onDataTrackUnpublished(final RemoteParticipant remoteParticipant, final RemoteDataTrackPublication remoteDataTrackPublication) {
                delegate.onDebugMessage("RemoteParticipant onDataTrackUnpublished.");
            }

            @Override
            public void onDataTrackUnsubscribed(final RemoteParticipant remoteParticipant, final RemoteDataTrackPublication remoteDataTrackPublication, final RemoteDataTrack remoteDataTrack) {
                delegate.onDebugMessage("RemoteParticipant onDataTrackUnsubscribed.");
            }

            @Override
            public void onNetworkQualityLevelChanged(final RemoteParticipant remoteParticipant, final NetworkQualityLevel networkQualityLevel) {
                delegate.onDebugMessage("RemoteParticipant onNetworkQualityLevelChanged.");
            }

            @Override
            public void onVideoTrackDisabled(final RemoteParticipant remoteParticipant, final RemoteVideoTrackPublication remoteVideoTrackPublication) {
                delegate.onDebugMessage("RemoteParticipant onVideoTrackDisabled.");
            }

            @Override
            public void onVideoTrackEnabled(final RemoteParticipant remoteParticipant, final RemoteVideoTrackPublication remoteVideoTrackPublication) {
                delegate.onDebugMessage("RemoteParticipant onVideoTrackEnabled.");
            }

            @Override
            public void onVideoTrackPublishPriorityChanged(final RemoteParticipant remoteParticipant, final RemoteVideoTrackPublication remoteVideoTrackPublication, final TrackPriority trackPriority) {
                delegate.onDebugMessage("RemoteParticipant onVideoTrackPublishPriorityChanged.");
            }

            @Override
            public void onVideoTrackPublished(final RemoteParticipant remoteParticipant, final RemoteVideoTrackPublication remoteVideoTrackPublication) {
                delegate.onDebugMessage("RemoteParticipant onVideoTrackPublished.");
            }

            @Override
            public void onVideoTrackSubscribed(final RemoteParticipant remoteParticipant, final RemoteVideoTrackPublication remoteVideoTrackPublication, final RemoteVideoTrack remoteVideoTrack) {
                delegate.onDebugMessage("RemoteParticipant onVideoTrackSubscribed.");
                // Storing the track first lets a handler reacting to onRemoteVideoAdded call
                // attachRemoteVideo right away.
                TwilioCall.this.remoteVideoTrack = remoteVideoTrack;
                callHandler.onRemoteVideoAdded();
            }

            @Override
            public void onVideoTrackSubscriptionFailed(final RemoteParticipant remoteParticipant, final RemoteVideoTrackPublication remoteVideoTrackPublication, final TwilioException twilioException) {
                delegate.onDebugMessage("RemoteParticipant onVideoTrackSubscriptionFailed.");
            }

            @Override
            public void onVideoTrackSwitchedOff(final RemoteParticipant remoteParticipant, final RemoteVideoTrack remoteVideoTrack) {
                delegate.onDebugMessage("RemoteParticipant onVideoTrackSwitchedOff.");
            }

            @Override
            public void onVideoTrackSwitchedOn(final RemoteParticipant remoteParticipant, final RemoteVideoTrack remoteVideoTrack) {
                delegate.onDebugMessage("RemoteParticipant onVideoTrackSwitchedOn.");
            }

            @Override
            public void onVideoTrackUnpublished(final RemoteParticipant remoteParticipant, final RemoteVideoTrackPublication remoteVideoTrackPublication) {
                delegate.onDebugMessage("RemoteParticipant onVideoTrackUnpublished.");
            }

            @Override
            public void onVideoTrackUnsubscribed(final RemoteParticipant remoteParticipant, final RemoteVideoTrackPublication remoteVideoTrackPublication, final RemoteVideoTrack remoteVideoTrack) {
                delegate.onDebugMessage("RemoteParticipant RemoteParticipant onVideoTrackUnsubscribed.");
                // The field is cleared before the handler hears of the removal, so a later
                // attachRemoteVideo does nothing.
                TwilioCall.this.remoteVideoTrack = null;
                callHandler.onRemoteVideoRemoved();
            }
        };
    }

    private Room.Listener createRoomListener() {
        return new Room.Listener() {
            @Override
            public void onConnectFailure(final Room room, final TwilioException twilioException) {
                delegate.onDebugMessage("onConnectFailure.");
                delegate.onError(twilioException);
            }

            @Override
            public void onConnected(final Room createdRoom) {
                room = createdRoom;

                // Polls room statistics every 2 seconds and restarts itself until the call has ended.
                statsTimer = new CountDownTimer(50000, 2000) {
                    @Override
                    public void onTick(final long millisUntilFinished) {
                        // Reads the room field, which onDisconnected sets to null.
                        room.getStats(statsReports -> {
                            for (final StatsReport statsReport : statsReports) {
                                delegate.onStatisticsReceived(statsReport);
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        if (!ended) {
                            statsTimer.start();
                        }
                    }
                }.start();

                delegate.onDebugMessage("onConnectedToCall.");
                delegate.onConnected();
                // Only the first participant already present is added here; later ones arrive
                // through onParticipantConnected.
                if (!createdRoom.getRemoteParticipants().isEmpty()) {
                    addParticipant(createdRoom.getRemoteParticipants().get(0));
                }
                // Communication audio is switched on only after the room connects; onDisconnected
                // switches it back.
                setAudioMode(true);
                callHandler.onCallConnected();
            }

            @Override
            public void onDisconnected(final Room room, final TwilioException twilioException) {
                delegate.onDebugMessage("onDisconnectedFromCall.");
                // Clearing room here means a later releaseResources reports onUninitialized
                // instead of disconnecting again. A null exception marks a normal end; anything
                // else goes to onError.
                if (statsTimer != null) {
                    statsTimer.cancel();
                }
                setAudioMode(false);
                TwilioCall.this.room = null;
                delegate.onDebugMessage("Conversation finished.");
                if (twilioException == null) {
                    delegate.onConversationEnded();
                } else {
                    delegate.onError(twilioException);
                }
            }

            @Override
            public void onDominantSpeakerChanged(final Room room, final RemoteParticipant remoteParticipant) {
                delegate.onDebugMessage("onDominantSpeakerChanged.");
            }

            @Override
            public void onParticipantConnected(final Room room, final RemoteParticipant remoteParticipant) {
                // While paused, local video is disabled again as the participant joins.
                addParticipant(remoteParticipant);
                if (paused) {
                    enableLocalVideo(false);
                }
            }

            @Override
            public void onParticipantDisconnected(final Room room, final RemoteParticipant remoteParticipant) {
                delegate.onDebugMessage("Participant disconnected from conversation.");
                delegate.onParticipantLeft();
            }

            @Override
            public void onParticipantReconnected(final Room room, final RemoteParticipant remoteParticipant) {
                delegate.onDebugMessage("onParticipantReconnected.");
            }

            @Override
            public void onParticipantReconnecting(final Room room, final RemoteParticipant remoteParticipant) {
                delegate.onDebugMessage("onParticipantReconnecting.");
            }

            @Override
            public void onReconnected(final Room room) {
                delegate.onDebugMessage("onReconnected.");
            }

            @Override
            public void onReconnecting(final Room room, final TwilioException twilioException) {
                delegate.onDebugMessage("onReconnecting.");
            }

            @Override
            public void onRecordingStarted(final Room room) {
                delegate.onDebugMessage("onRecordingStarted.");
            }

            @Override
            public void onRecordingStopped(final Room room) {
                delegate.onDebugMessage("onRecordingStopped.");
            }
        };
    }

    private Camera2Capturer.Listener createCapturerListener() {
        return new Camera2Capturer.Listener() {
            @Override
            public void onFirstFrameAvailable() {
                delegate.onDebugMessage("onFirstFrameAvailable.");
            }

            @Override
            public void onCameraSwitched(final String newCameraId) {
                delegate.onDebugMessage("onCameraSwitched.");
            }

            @Override
            public void onError(final Camera2Capturer.Exception camera2CapturerException) {
                // The capturer's own exception is replaced by a generic message.
                delegate.onError(newError("Camera capturer initialization error"));
            }
        };
    }

    private static Exception newError(final String errorMessage) {
        return new Exception(errorMessage);
    }

    /**
     * Replaces the delegate for all later callbacks; it is not checked for null.
     */
    public void setDelegate(final TwilioCallDelegate delegate) {
        this.delegate = delegate;
    }

    public void setCallHandler(final CallStatusListener callStatusListener) {
        this.callHandler = callStatusListener;
    }

    /**
     * False when no local video track exists.
     */
    public boolean isLocalVideoEnabled() {
        return localVideoTrack != null && localVideoTrack.isEnabled();
    }

    /**
     * Receives errors, debug text, lifecycle events and statistics reports; EMPTY is a no-op used
     * until setDelegate runs.
     */
    public interface TwilioCallDelegate {
        TwilioCallDelegate EMPTY = new TwilioCallDelegate() {
            @Override
            public void onError(Throwable exception) {
            }

            @Override
            public void onDebugMessage(String message) {
            }

            @Override
            public void onConnected() {

            }

            @Override
            public void onParticipantJoined() {

            }

            @Override
            public void onConversationEnded() {

            }

            @Override
            public void onUninitialized() {

            }

            @Override
            public void onParticipantLeft() {

            }

            @Override
            public void onStatisticsReceived(StatsReport statsReport) {

            }
        };
        void onError(Throwable t);

        void onDebugMessage(String message);

        void onConnected();

        void onParticipantJoined();

        void onConversationEnded();

        void onUninitialized();

        void onParticipantLeft();

        void onStatisticsReceived(StatsReport statsReport);
    }
}
