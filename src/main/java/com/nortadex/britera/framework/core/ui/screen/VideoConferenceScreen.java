/*
 * Connects a video call client to the conference view. On show it places the local and remote
 * streams into the view's two containers, and as the stream delegate it re-attaches or detaches
 * each stream when that stream starts or stops. Call control taps from the view become a hang-up,
 * mute toggle or camera flip on the client. The camera button toggles local transmission and
 * mirrors the new state back to the view.
 */
package com.nortadex.britera.framework.core.ui.screen;

import android.content.Context;

import com.nortadex.britera.framework.core.calls.video.VideoCallClient;
import com.nortadex.britera.framework.core.calls.video.VideoCallStreamDelegate;
import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.ui.widget.CallControlsView;

public final class VideoConferenceScreen
        extends BaseScreen<VideoConferenceScreenView>
        implements VideoCallStreamDelegate {

    private final VideoCallClient videoCallClient;

    public VideoConferenceScreen(final VideoCallClient videoProviderClient) {
        // The screen registers itself as stream delegate at construction, so stream callbacks can
        // arrive before any view exists.
        videoCallClient = Preconditions.checkNotNull(videoProviderClient);
        videoCallClient.setVideoCallStreamDelegate(this);
    }

    @Override
    protected VideoConferenceScreenView createView(final Context context) {
        return new VideoConferenceScreenView(context);
    }

    @Override
    protected void onShow(final Context context) {
        videoCallClient.attachLocalVideoToView(getView().getLocalVideoContainerView());
        videoCallClient.attachRemoteVideoToView(getView().getRemoteVideoContainerView());
    }

    @Override
    protected void onHide(final Context context) {
        // Replaces the client's call delegate with its EMPTY implementation; the stream delegate
        // set in the constructor is left as it is.
        videoCallClient.setVideoCallDelegate(VideoCallClient.VideoCallDelegate.EMPTY);
    }

    @Override
    public boolean handleBack() {
        // Returning true tells the Magellan navigator that the back press is consumed, so back
        // never leaves this screen.
        return true;
    }

    @Override
    protected void applyStyles(final BriteraAppearance appearance) {
    }

    @Override
    public void onLocalVideoStarted() {
        final VideoConferenceScreenView view = getView();
        // The view is null when the screen is not shown; in that case onShow attaches the stream
        // later.
        if (view != null) {
            videoCallClient.attachLocalVideoToView(view.getLocalVideoContainerView());
        }
    }

    @Override
    public void onLocalVideoStopped() {
        videoCallClient.detachLocalVideo();
    }

    @Override
    public void onRemoteVideoStarted() {
        final VideoConferenceScreenView view = getView();
        if (view != null) {
            // As with local video, the attach is skipped while no view exists.
            videoCallClient.attachRemoteVideoToView(view.getRemoteVideoContainerView());
        }
    }

    @Override
    public void onRemoteVideoStopped() {
        videoCallClient.detachRemoteVideo();
    }

    @Override
    public void onMicMuted(boolean muted) {
        // no action
    }

    @Override
    public void onCameraFlipped() {
        // no action
    }

    private void hangupCall() {
        videoCallClient.hangupCall();
    }

    void handleCallControlClick(final CallControlsView.CallControl controlClicked) {
        switch (controlClicked) {
            case HANGUP:
                hangupCall();
                break;
            case MICRO:
                videoCallClient.toggleMic();
                break;
            case CAMERA:
                videoCallClient.flipCamera();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the client's current state, inverts it and pushes the same value to the view; e.g.
     * true becomes false for both. getView() is not null-checked, so this relies on being called
     * from the view's own camera button.
     */
    void toggleLocalVideoTransmit() {
        final boolean videoTransmitEnabled = videoCallClient.isLocalVideoTransmitEnabled();
        videoCallClient.enableLocalVideoTransmit(!videoTransmitEnabled);
        getView().updateLocalVideoTransmitStatus(!videoTransmitEnabled);
    }

}
