/*
 * Turns video call requests into a single Twilio-backed call and relays that call's events to a
 * VideoCallDelegate that can be replaced at any time. connect checks that the metadata carries
 * both a token and a room id, builds a connection entity, starts the call with an internal
 * delegate, turns the speakerphone on, and then hands the stream delegate to the new call. The
 * internal delegate forwards connection and participant events. On disconnection or
 * uninitialization it reports the call's end info and clears activeCall. The media, camera and
 * screen lifecycle methods only forward to the active call.
 */
package com.nortadex.britera.framework.core.calls.video.twilio;

import android.content.Context;
import android.media.AudioManager;
import androidx.annotation.NonNull;
import android.view.ViewGroup;

import com.nortadex.britera.framework.core.calls.video.CallEndInfo;
import com.nortadex.britera.framework.core.calls.video.CallEndReason;
import com.nortadex.britera.framework.core.calls.video.VideoCallClient;
import com.nortadex.britera.framework.core.calls.video.VideoCallStreamDelegate;
import com.nortadex.britera.framework.core.calls.video.VideoServiceMetadata;
import com.nortadex.britera.framework.core.manager.NetworkStatusManager;
import com.nortadex.britera.framework.core.model.TimeInterval;

import static com.nortadex.britera.framework.core.func.Preconditions.checkNotNull;

/**
 * Adapts one BriteraTwilioCall to VideoCallClient. It holds at most one active call, and every
 * per-call operation below does nothing while no call is active.
 */
public class BriteraTwilioCallClient implements VideoCallClient {

  /**
   * Both keys must be present in the VideoServiceMetadata passed to connect, and their values are
   * read as strings.
   */
  public static final String TOKEN_KEY = "token";
  public static final String ROOM_KEY = "room_id";

  private final Context context;
  private final AudioManager audioManager;
  private final NetworkStatusManager networkStatusManager;

  /**
   * Set only by connect and cleared only by endCall; every forwarding method checks it for null
   * before acting.
   */
  private BriteraTwilioCall activeCall;
  private VideoCallDelegate videoCallDelegate;

  public BriteraTwilioCallClient(@NonNull Context context,
                                @NonNull NetworkStatusManager networkStatusManager) {
    this.context = checkNotNull(context);
    this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    this.networkStatusManager = checkNotNull(networkStatusManager);
    // Starts as the no-op delegate, so a failure that connect reports before setVideoCallDelegate
    // has been called still has a receiver.
    this.videoCallDelegate = VideoCallDelegate.EMPTY;
  }

  @Override
  public void connect(@NonNull VideoServiceMetadata metadata, @NonNull TimeInterval timeInterval) {
    connect(metadata, timeInterval, VideoCallStreamDelegate.EMPTY);
  }

  @Override
  public void connect(@NonNull VideoServiceMetadata metadata, @NonNull TimeInterval timeInterval,
                      VideoCallStreamDelegate videoCallStreamDelegate) {
    checkNotNull(metadata);
    checkNotNull(timeInterval);
    // If the token or the room id is missing, the caller is told through onCallEnded with
    // ErrorBeforeChat, and no call object is created.
    if (!metadata.hasValueForKey(TOKEN_KEY) || !metadata.hasValueForKey(ROOM_KEY)) {

      videoCallDelegate.onCallEnded(CallEndInfo.failedWithReason(CallEndReason.ErrorBeforeChat));
      return;
    }

    if (isBusy()) {

      videoCallDelegate.onCallEnded(CallEndInfo.failedWithReason(CallEndReason.ErrorBeforeChat));
      return;
    }

    // These lookups come after the presence check above, so both reads refer to keys known to
    // exist.
    BriteraTwilioCall.CallConnectionEntity connectionEntity =
        new BriteraTwilioCall.CallConnectionEntity(metadata.valueForKey(TOKEN_KEY, String.class).get(),
            metadata.valueForKey(ROOM_KEY, String.class).get(), timeInterval);
    // The internal delegate is built before the call, so every event from the call passes through
    // this client's routing.
    activeCall = new BriteraTwilioCall(context, audioManager, networkStatusManager,
        newBriteraCallDelegate()).connect(connectionEntity);
    audioManager.setSpeakerphoneOn(true);

    // This must come after activeCall is assigned, because setVideoCallStreamDelegate does nothing
    // while no call is active.
    setVideoCallStreamDelegate(videoCallStreamDelegate);
  }

  private BriteraTwilioCall.Delegate newBriteraCallDelegate() {
    // Each callback reads videoCallDelegate when it fires, so a delegate set after connect still
    // receives later events.
    return new BriteraTwilioCall.Delegate() {
      @Override
      public void onConnectedToCall() {
        videoCallDelegate.onConnectedToCall();
      }

      @Override
      public void onDisconnectedFromCall() {
        endCall();
      }

      @Override
      public void onUninitialized() {
        endCall();
      }

      @Override
      public void onParticipantJoinedCall() {
        videoCallDelegate.onParticipantJoinedCall();
      }
    };
  }

  /**
   * Both disconnection and uninitialization land here. Because of the null check, a second end
   * signal for the same call reports nothing more.
   */
  private void endCall() {
    if (activeCall != null) {
      videoCallDelegate.onCallEnded(activeCall.getCallEndInfo());
      activeCall = null;
    }
  }

  @Override
  public void hangupCall() {
    // activeCall stays set here; it is cleared only when the call delegate later reports the end
    // through endCall.
    if (activeCall != null) {
      activeCall.hangup();
    }
  }

  @Override
  public boolean isBusy() {
    return false;
  }

  @Override
  public void destroy() {

  }

  @Override
  public void setVideoCallDelegate(VideoCallDelegate videoCallDelegate) {
    // Replaces the receiver for all later events, including those from a call that is already in
    // progress.
    this.videoCallDelegate = videoCallDelegate;
  }

  @Override
  public void setVideoCallStreamDelegate(VideoCallStreamDelegate videoCallStreamDelegate) {
    if (activeCall != null) {
      activeCall.setVideoCallStreamDelegate(videoCallStreamDelegate);
    }
  }

  @Override
  public void attachLocalVideoToView(@NonNull ViewGroup view) {
    if (activeCall != null) {
      activeCall.attachLocalVideoTo(view);
    }
  }

  @Override
  public void detachLocalVideo() {
    if (activeCall != null) {
      activeCall.detachLocalVideo();
    }
  }

  @Override
  public void attachRemoteVideoToView(@NonNull ViewGroup view) {
    if (activeCall != null) {
      activeCall.attachRemoteVideoTo(view);
    }
  }

  @Override
  public void detachRemoteVideo() {
    if (activeCall != null) {
      activeCall.detachRemoteVideo();
    }
  }

  @Override
  public void flipCamera() {
    if (activeCall != null) {
      activeCall.flipCamera();
    }
  }

  @Override
  public void toggleMic() {
    if (activeCall != null) {
      activeCall.toggleMic();
    }
  }

  @Override
  public boolean isLocalVideoTransmitEnabled() {
    // Reports false while no call is active.
    return activeCall != null && activeCall.isLocalVideoTransmitEnabled();
  }

  @Override
  public void toggleLocalVideoTransmit() {
    if (activeCall != null) {
      activeCall.toggleLocalVideoTransmit();
    }
  }

  @Override
  public void enableLocalVideoTransmit(boolean shouldEnable) {
    if (activeCall != null) {
      activeCall.enableLocalVideoTransmit(shouldEnable);
    }
  }

  @Override
  public void onShow() {
    if (activeCall != null) {
      activeCall.onShow();
    }
  }

  @Override
  public void onHide() {
    if (activeCall != null) {
      activeCall.onHide();
    }
  }
}
