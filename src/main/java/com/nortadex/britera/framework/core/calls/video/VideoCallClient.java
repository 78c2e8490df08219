/*
 * Contract for a video call client: connecting with service metadata and a time interval,
 * controlling local video, camera and microphone, attaching video streams to views, and ending the
 * call. Call events go to a VideoCallDelegate and stream events to a VideoCallStreamDelegate; both
 * interfaces supply EMPTY no-op instances to use when nothing should be notified.
 */
package com.nortadex.britera.framework.core.calls.video;

import android.view.ViewGroup;

import com.nortadex.britera.framework.core.model.TimeInterval;

public interface VideoCallClient extends ScreenLifecycleAware {
    void connect(VideoServiceMetadata videoServiceMetadata, TimeInterval timeInterval);

    void connect(VideoServiceMetadata videoServiceMetadata, TimeInterval timeInterval, VideoCallStreamDelegate videoCallStreamDelegate);

    void toggleLocalVideoTransmit();

    void enableLocalVideoTransmit(boolean enable);

    boolean isLocalVideoTransmitEnabled();

    void flipCamera();

    void toggleMic();

    void attachLocalVideoToView(ViewGroup viewGroup);

    void attachRemoteVideoToView(ViewGroup viewGroup);

    void detachLocalVideo();

    void detachRemoteVideo();

    void hangupCall();

    boolean isBusy();

    void destroy();

    void setVideoCallDelegate(VideoCallDelegate videoCallDelegate);

    void setVideoCallStreamDelegate(VideoCallStreamDelegate videoCallStreamDelegate);

    /**
     * Receives connection, participant-join and call-end events; onCallEnded gets the CallEndInfo
     * describing the outcome.
     */
    interface VideoCallDelegate {
        /**
         * No-op instance for when no listener is needed.
         */
        VideoCallDelegate EMPTY = new VideoCallDelegate() {
            @Override
            public void onConnectedToCall() {
                // empty body
            }

            @Override
            public void onParticipantJoinedCall() {
                // empty body
            }

            @Override
            public void onCallEnded(CallEndInfo callEndInfo) {
                // empty body
            }
        };

        void onConnectedToCall();

        void onParticipantJoinedCall();

        void onCallEnded(CallEndInfo callEndInfo);

    }
}
