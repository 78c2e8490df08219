/*
 * Listener for local and remote video starting and stopping, camera flips and microphone mute
 * changes, with EMPTY as a default whose every method does nothing.
 */
package com.nortadex.britera.framework.core.calls.video;

public interface VideoCallStreamDelegate {
    /**
     * Holds no state, so one shared instance can serve any number of clients.
     */
    VideoCallStreamDelegate EMPTY = new VideoCallStreamDelegate() {
        @Override
        public void onLocalVideoStarted() {
            // empty body
        }

        @Override
        public void onLocalVideoStopped() {
            // empty body
        }

        @Override
        public void onRemoteVideoStarted() {
            // empty body
        }

        @Override
        public void onRemoteVideoStopped() {
            // empty body
        }

        @Override
        public void onCameraFlipped() {
            // empty body
        }

        @Override
        public void onMicMuted(boolean isMuted) {
            // empty body
        }
    };

    void onLocalVideoStarted();

    void onLocalVideoStopped();

    void onRemoteVideoStarted();

    void onRemoteVideoStopped();

    void onCameraFlipped();

    void onMicMuted(boolean isMuted);
}
