/*
 * Runs one Twilio Video room session on Android. It creates local camera and microphone tracks,
 * joins a room, keeps the remote participant's tracks, and renders local and remote video into
 * ViewGroups supplied by the caller. Room, camera and participant listeners send call-state events
 * to a TwilioCallDelegate and media changes to a VideoCallStreamDelegate; both start as no-op
 * instances. Once connected, it polls room statistics on a repeating timer and switches the device
 * into communication audio mode, restoring the previous mode on disconnect. disconnect runs at
 * most once and detaches views before releasing tracks. onHide and onShow pause and restore video
 * and mic while the app is in the background.
 */
package com.nortadex.britera.framework.core.calls.video.twilio;

import android.content.Context;
import android.media.AudioManager;
import android.os.CountDownTimer;
import androidx.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nortadex.britera.framework.core.calls.video.ScreenLifecycleAware;
import com.nortadex.britera.framework.core.calls.video.VideoCallStreamDelegate;
import com.nortadex.britera.framework.core.func.Optional;
import com.twilio.video.AudioTrack;
import com.twilio.video.CameraCapturer;
import com.twilio.video.ConnectOptions;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.LogLevel;
import com.twilio.video.Participant;
import com.twilio.video.Room;
import com.twilio.video.StatsListener;
import com.twilio.video.StatsReport;
import com.twilio.video.TwilioException;
import com.twilio.video.Video;
import com.twilio.video.VideoTrack;
import com.twilio.video.VideoView;

import java.util.Collections;
import java.util.List;

public abstract class TwilioCall implements ScreenLifecycleAware {

  /**
   * Wraps a message in a plain Exception, so camera failures reach the delegate through the same
   * onError path as room errors.
   */
  private static Exception errorWithMessage(@NonNull String message) {
    return new Exception(message);
  }

  public interface TwilioCallDelegate {
    /**
     * No-op implementation installed by the constructor, so every callback has a receiver before
     * setCallDelegate is called.
     */
    TwilioCallDelegate EMPTY = new TwilioCallDelegate() {
      @Override
      public void onConversationEnded() {
      }

      @Override
      public void onUninitialized() {
      }

      @Override
      public void onError(Throwable exception) {
      }

      @Override
      public void onParticipantJoined() {
      }

      @Override
      public void onConnected() {
      }

      @Override
      public void onParticipantLeft() {
      }

      @Override
      public void onDebugMessage(String msg) {
      }

      @Override
      public void onStatisticsReceived(StatsReport statsReport) {
      }
    };

    /**
     * Called when participant joins the room
     */
    void onParticipantJoined();

    /**
     * Called when participant leaves the room
     */
    void onParticipantLeft();

    void onConversationEnded();

    void onUninitialized();

    void onError(Throwable exception);

    void onConnected();

    void onDebugMessage(String msg);

    void onStatisticsReceived(StatsReport statsReport);
  }

  private final Context context;
  private final AudioManager audioManager;
  private TwilioCallDelegate callDelegate;
  private VideoCallStreamDelegate videoCallStreamDelegate;

  private VideoView localVideoRenderer;
  private VideoView remoteVideoRenderer;

  private ViewGroup localVideoView;
  private ViewGroup remoteVideoView;

  private Room room;
  private LocalVideoTrack localVideoTrack;
  private LocalAudioTrack localAudioTrack;
  private VideoTrack remoteVideoTrack;
  private AudioTrack remoteAudioTrack;
  private CameraCapturer camera;

  private CountDownTimer statsTimer;
  /**
   * MODE_INVALID means no audio mode is saved, that is, setAudioFocus(true) has not run since the
   * last restore.
   */
  private int savedAudioMode = AudioManager.MODE_INVALID;
  /**
   * Set only by disconnect. It blocks a second teardown and stops the stats timer from restarting
   * itself.
   */
  private boolean shouldTerminate = false;
  private boolean isAppWentToBackground;
  /**
   * Both this flag and the next are recorded by onHide and reapplied by onShow.
   */
  private boolean wasMicMutedBeforeBackground;
  private boolean wasLocalTrackEnabledBeforeBackground;

  protected TwilioCall(@NonNull Context context,
                       @NonNull AudioManager audioManager) {
    this.context = context;
    this.audioManager = audioManager;
    this.callDelegate = TwilioCallDelegate.EMPTY;
    this.videoCallStreamDelegate = VideoCallStreamDelegate.EMPTY;
    // Defaults to true, so an onShow with no earlier onHide enables local video rather than
    // disabling it.
    this.wasLocalTrackEnabledBeforeBackground = true;
  }

  public void setCallDelegate(@NonNull TwilioCallDelegate delegate) {
    callDelegate = delegate;
  }

  public void setVideoCallStreamDelegate(@NonNull VideoCallStreamDelegate
                                             videoCallStreamDelegate) {
    this.videoCallStreamDelegate = videoCallStreamDelegate;
  }

  public void connect(@NonNull String accessToken, @NonNull String roomName) {
    // A new front camera capturer is built on every connect, while the audio and video tracks
    // below are reused when they already exist.
    Video.setLogLevel(LogLevel.INFO);

    // Front camera capturer for the local video
    camera = new CameraCapturer(context, CameraCapturer.CameraSource.FRONT_CAMERA,
        cameraListener());

    // Share your microphone
    localAudioTrack = localAudioTrack != null ? localAudioTrack : LocalAudioTrack.create(context,
        true);

    // Share your camera
    localVideoTrack = localVideoTrack != null ? localVideoTrack : LocalVideoTrack.create
        (context, true, camera);

    // The room is given exactly one local audio track and one local video track.
    final ConnectOptions connectOptions =
        new ConnectOptions.Builder(accessToken)
            .roomName(roomName)
            .audioTracks(Collections.singletonList(localAudioTrack))
            .videoTracks(Collections.singletonList(localVideoTrack))
            .build();

    // The Room returned here is stored now and later replaced by the instance passed to
    // onConnected.
    room = Video.connect(context, connectOptions, roomListener());
  }

  private CameraCapturer.Listener cameraListener() {
    return new CameraCapturer.Listener() {
      @Override
      public void onFirstFrameAvailable() {
        callDelegate.onDebugMessage("onFirstFrameAvailable.");
      }

      @Override
      public void onCameraSwitched() {
        callDelegate.onDebugMessage("onCameraSwitched.");
      }

      @Override
      public void onError(int i) {
        // The integer error code is dropped; only a fixed message reaches the delegate.
        callDelegate.onError(errorWithMessage("Camera capturer initialization error"));
      }
    };
  }

  private Room.Listener roomListener() {
    return new Room.Listener() {

      @Override
      public void onConnected(@NonNull Room room) {
        TwilioCall.this.room = room;
        // Requests stats every 2 seconds over a 50-second run. onFinish starts the same timer
        // again unless disconnect has set shouldTerminate, so polling repeats in 50-second cycles
        // until onDisconnected cancels it.
        statsTimer = new CountDownTimer(50000, 2000) {
          @Override
          public void onTick(long millisUntilFinished) {
            TwilioCall.this.room.getStats(new StatsListener() {
              @Override
              public void onStats(List<StatsReport> statsReports) {
                // Each report in a batch is passed to the delegate separately.
                for (StatsReport report : statsReports) {
                  callDelegate.onStatisticsReceived(report);
                }
              }
            });
          }

          @Override
          public void onFinish() {
            if (!shouldTerminate) {
              statsTimer.start();
            }
          }
        }.start();
        callDelegate.onDebugMessage("onConnectedToCall.");
        callDelegate.onConnected();
        // Only the first participant already in the room gets a listener here; participants who
        // arrive later are handled by onParticipantConnected.
        if (!room.getParticipants().isEmpty()) {
          TwilioCall.this.addRemoteParticipant(room.getParticipants().get(0));
        }
        // Audio focus and communication mode are taken only after a successful connection, so a
        // failed connect leaves the audio mode untouched.
        TwilioCall.this.setAudioFocus(true);
        videoCallStreamDelegate.onLocalVideoStarted();
      }

      @Override
      public void onConnectFailure(Room room, TwilioException e) {
        callDelegate.onDebugMessage("onConnectFailure.");
        // At this point no stats timer has started and no audio focus has been taken, so the
        // failure is only reported.
        callDelegate.onError(e);
      }

      @Override
      public void onDisconnected(Room room, TwilioException e) {
        callDelegate.onDebugMessage("onDisconnectedFromCall.");
        // With room cleared, a later terminate reports onUninitialized instead of calling
        // disconnect on this room again.
        TwilioCall.this.room = null;
        if (statsTimer != null) {
          statsTimer.cancel();
        }
        TwilioCall.this.setAudioFocus(false);
        callDelegate.onDebugMessage("Conversation finished.");
        // A null exception means a normal end and is reported as onConversationEnded; otherwise
        // the exception goes to onError.
        if (e == null) {
          callDelegate.onConversationEnded();
        } else {
          callDelegate.onError(e);
        }
      }

      @Override
      public void onParticipantConnected(Room room, Participant participant) {
        addRemoteParticipant(participant);
        // Keeps local video off for a participant who joins while the app is in the background,
        // matching the state onHide set.
        if (isAppWentToBackground) {
          enableLocalVideoTransmit(false);
        }
      }

      @Override
      public void onParticipantDisconnected(Room room, Participant participant) {
        callDelegate.onDebugMessage("onParticipantDisconnected.");
        callDelegate.onDebugMessage("Participant disconnected from conversation.");
        callDelegate.onParticipantLeft();
      }

      @Override
      public void onRecordingStarted(Room room) {
      }

      @Override
      public void onRecordingStopped(Room room) {
      }
    };
  }

  /*
   * Called when participant joins the room
   */
  private void addRemoteParticipant(Participant participant) {
    // The listener stores the participant's tracks in remoteAudioTrack and remoteVideoTrack as
    // they are added.
    participant.setListener(participantListener());
    callDelegate.onParticipantJoined();
  }

  /*
   * Participant listener
   */
  private Participant.Listener participantListener() {
    return new Participant.Listener() {
      @Override
      public void onAudioTrackAdded(Participant participant, AudioTrack audioTrack) {
        log("onAudioTrackAdded");
        remoteAudioTrack = audioTrack;
      }

      @Override
      public void onAudioTrackRemoved(Participant participant, AudioTrack audioTrack) {
        log("onAudioTrackRemoved");
        remoteAudioTrack = null;
      }

      @Override
      public void onVideoTrackAdded(Participant participant, VideoTrack videoTrack) {
        callDelegate.onDebugMessage("Participant's video track added.");
        remoteVideoTrack = videoTrack;
        // Tells the stream delegate that remote video can now be attached; attachRemoteVideoTo
        // returns without attaching while remoteVideoTrack is null.
        videoCallStreamDelegate.onRemoteVideoStarted();
      }

      @Override
      public void onVideoTrackRemoved(Participant participant, VideoTrack videoTrack) {
        callDelegate.onDebugMessage("Participant's video track removed.");
        remoteVideoTrack = null;
        videoCallStreamDelegate.onRemoteVideoStopped();
      }

      @Override
      public void onAudioTrackEnabled(Participant participant, AudioTrack audioTrack) {
        log("onAudioTrackEnabled");
      }

      @Override
      public void onAudioTrackDisabled(Participant participant, AudioTrack audioTrack) {
        log("onAudioTrackDisabled");
      }

      @Override
      public void onVideoTrackEnabled(Participant participant, VideoTrack videoTrack) {
        log("onVideoTrackEnabled");
      }

      @Override
      public void onVideoTrackDisabled(Participant p, VideoTrack v) {
        log("onVideoTrackDisabled");
      }
    };
  }

  private void setAudioFocus(boolean focus) {
    if (audioManager != null) {
      if (focus) {
        // Saves the current mode so the false branch can restore it; for example, a device in
        // MODE_NORMAL before the call returns to MODE_NORMAL afterwards.
        savedAudioMode = audioManager.getMode();
        // Request audio focus before making any device switch.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        /*
         * Use MODE_IN_COMMUNICATION as the default audio mode.
         */
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
      } else if (savedAudioMode != AudioManager.MODE_INVALID) {
        audioManager.setMode(savedAudioMode);
        audioManager.abandonAudioFocus(null);
        savedAudioMode = AudioManager.MODE_INVALID;
      }
    }
  }

  public boolean enableLocalVideoTransmit(boolean shouldEnable) {
    if (localVideoTrack != null) {
      localVideoTrack.enable(shouldEnable);
      // Returns the track's state after the change, or false when there is no local video track.
      return localVideoTrack.isEnabled();
    }
    return false;
  }

  public boolean toggleLocalVideoTransmit() {
    // Flips the current state. With no local track, isLocalVideoTransmitEnabled is false, so this
    // asks to enable and still returns false.
    return enableLocalVideoTransmit(!isLocalVideoTransmitEnabled());
  }

  public boolean isLocalVideoTransmitEnabled() {
    return localVideoTrack != null && localVideoTrack.isEnabled();
  }

  /**
   * The timer is cancelled first so no tick asks for stats from a room being torn down. With no
   * room the delegate hears onUninitialized; the local tracks are released either way.
   */
  private void terminate() {
    if (statsTimer != null) {
      statsTimer.cancel();
    }
    if (room != null) {
      room.disconnect();
    } else {
      callDelegate.onUninitialized();
    }
    // Release camera
    if (localVideoTrack != null) {
      localVideoTrack.release();
    }
    if (localAudioTrack != null) {
      localAudioTrack.release();
    }
  }

  public void disconnect() {
    // The flag makes the body run once; it also stops the stats timer's onFinish from restarting
    // it.
    if (!shouldTerminate) {
      shouldTerminate = true;
      // Views are detached first, so renderers are removed from the tracks before terminate
      // releases those tracks.
      detachLocalVideo();
      detachRemoteVideo();

      terminate();
    }
  }

  public void attachLocalVideoTo(@NonNull ViewGroup view) {
    // Clears any earlier local renderer first, so this class feeds the track at most one renderer
    // at a time. With no track, the method stops after that.
    detachLocalVideo();
    if (localVideoTrack == null) {
      return;
    }

    localVideoView = view;
    localVideoRenderer = new VideoView(context);
    localVideoRenderer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams
        .MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    localVideoView.addView(localVideoRenderer);
    // The local renderer is marked as an overlay (true) and the remote one is not, so a local
    // preview can sit above the remote video.
    localVideoRenderer.applyZOrder(true);
    localVideoTrack.addRenderer(localVideoRenderer);
  }

  public void detachLocalVideo() {
    // The track, the renderer and the container must all be set; if any of them is null, nothing
    // is changed.
    if (localVideoTrack == null) {
      log("detachLocalVideo", "return", "localVideoTrack == null");
      return;
    }
    if (localVideoRenderer == null) {
      log("detachLocalVideo", "return", "localVideoRenderer == null");
      return;
    }
    if (localVideoView == null) {
      log("detachLocalVideo", "return", "localVideoView == null");
      return;
    }
    localVideoTrack.removeRenderer(localVideoRenderer);
    // removeAllViews empties the whole container, not only the renderer this class added.
    localVideoView.removeAllViews();
    localVideoRenderer = null;
    localVideoView = null;
  }

  public void attachRemoteVideoTo(@NonNull ViewGroup view) {
    detachRemoteVideo();
    if (remoteVideoTrack == null) {
      return;
    }
    remoteVideoView = view;
    remoteVideoRenderer = new VideoView(context);
    remoteVideoRenderer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams
        .MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    remoteVideoView.addView(remoteVideoRenderer);
    remoteVideoRenderer.applyZOrder(false);
    remoteVideoTrack.addRenderer(remoteVideoRenderer);
  }

  public void detachRemoteVideo() {
    if (remoteVideoRenderer == null) {
      log("detachRemoteVideo", "return", "remoteVideoRenderer == null");
      return;
    }
    if (remoteVideoTrack == null) {
      log("detachRemoteVideo", "return", "remoteVideoTrack == null");
      return;
    }
    if (remoteVideoView == null) {
      log("detachRemoteVideo", "return", "remoteVideoView == null");
      return;
    }
    remoteVideoTrack.removeRenderer(remoteVideoRenderer);
    remoteVideoView.removeAllViews();
    remoteVideoRenderer = null;
    remoteVideoView = null;
  }

  public void flipCamera() {

    // The stream delegate is told right after the switch is requested; the capturer's own
    // onCameraSwitched only produces a debug message.
    camera.switchCamera();
    videoCallStreamDelegate.onCameraFlipped();
  }

  public void toggleMic() {
    if (localAudioTrack != null) {
      // Flips the mic and sends the resulting muted state to the stream delegate; with no audio
      // track, the delegate is told the mic is muted.
      boolean areWeEnablingTheMic = !localAudioTrack.isEnabled();
      localAudioTrack.enable(areWeEnablingTheMic);
      videoCallStreamDelegate.onMicMuted(!areWeEnablingTheMic);
    } else {
      videoCallStreamDelegate.onMicMuted(true);
    }
  }

  public void muteMic(boolean mute) {
    if (localAudioTrack != null) {
      // Muting means disabling the track, so mute=true calls enable(false).
      localAudioTrack.enable(!mute);
      videoCallStreamDelegate.onMicMuted(mute);
    } else {
      videoCallStreamDelegate.onMicMuted(true);
    }
  }

  public boolean isMicMuted() {
    if (localAudioTrack != null) {
      return !localAudioTrack.isEnabled();
    }
    // With no audio track, the mic counts as muted.
    return true;
  }

  private void log(String specifier, String... details) {
    String detail = "";
    if (details != null) {
      for (String det : details) {
        // Details are joined with no separator, so log("detachLocalVideo", "return",
        // "localVideoTrack == null") sends "detachLocalVideo returnlocalVideoTrack == null".
        detail += det;
      }
    }
    callDelegate.onDebugMessage(specifier + " " + detail);
  }

  @Override
  public void onShow() {
    isAppWentToBackground = false;
    // Restores the video and mic states recorded by onHide; muteMic also reports the restored mic
    // state to the stream delegate.
    enableLocalVideoTransmit(wasLocalTrackEnabledBeforeBackground);
    muteMic(wasMicMutedBeforeBackground);
  }

  @Override
  public void onHide() {
    isAppWentToBackground = true;
    // The current state is recorded before it is turned off below; otherwise onShow would restore
    // the disabled state. With no local track it records true, so a track present later is enabled
    // on return.
    wasLocalTrackEnabledBeforeBackground = localVideoTrack == null || isLocalVideoTransmitEnabled();
    wasMicMutedBeforeBackground = isMicMuted();
    enableLocalVideoTransmit(false);
    muteMic(true);
  }

  @NonNull
  public Optional<LocalVideoTrack> getLocalVideoTrack() {
    // Each getter wraps the current field; the remote track fields stay null until the participant
    // listener receives a track.
    return Optional.fromNullable(localVideoTrack);
  }

  @NonNull
  public Optional<LocalAudioTrack> getLocalAudioTrack() {
    return Optional.fromNullable(localAudioTrack);
  }

  @NonNull
  public Optional<VideoTrack> getRemoteVideoTrack() {
    return Optional.fromNullable(remoteVideoTrack);
  }

  @NonNull
  public Optional<AudioTrack> getRemoteAudioTrack() {
    return Optional.fromNullable(remoteAudioTrack);
  }
}
