/*
 * Holds the conference layout: the two containers that the screen fills with local and remote
 * video, the call controls bar and a camera toggle button. Both click sources only forward to the
 * owning screen. The screen drives the client and then calls updateLocalVideoTransmitStatus to
 * show whether local video is being sent.
 */
package com.nortadex.britera.framework.core.ui.screen;

import android.content.Context;
import android.graphics.PixelFormat;
import androidx.core.content.ContextCompat;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.britera.framework.core.ui.widget.CallControlsView;
import com.wealthfront.magellan.BaseScreenView;

public final class VideoConferenceScreenView extends BaseScreenView<VideoConferenceScreen> {
    private ViewGroup localContainerView;
    private ViewGroup remoteContainerView;
    private TextView conversationStatusTextView;
    private CallControlsView callControlsView;
    private ImageView videoCameraEnabledButton;

    public VideoConferenceScreenView(final Context context) {
        super(context);
        // Inflated before binding, since the find calls look inside this layout.
        inflate(context, R.layout.video_conference_page, this);

        bindViews();
        setupListeners();
    }

    private void bindViews() {
        localContainerView = findViewById(R.id.local_video_container);
        remoteContainerView = findViewById(R.id.participant_container);
        conversationStatusTextView = findViewById(R.id.conversation_status_debug_text_label);
        callControlsView = findViewById(R.id.av_conference_call_controls);
        videoCameraEnabledButton = findViewById(R.id.video_camera_enabled_button);
    }

    private void setupListeners() {
        callControlsView.setCallControlsClickListener(new CallControlsView.OnControlButtonClickListener() {
            @Override
            public void onControlButtonClicked(CallControlsView.CallControl controlClicked) {
                // The control enum is passed through unchanged; the screen decides what each value
                // does.
                getScreen().handleCallControlClick(controlClicked);
            }
        });
        videoCameraEnabledButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getScreen().toggleLocalVideoTransmit();
            }
        });
    }

    /**
     * Exposed so the screen can have the client attach its video surfaces here.
     */
    ViewGroup getLocalVideoContainerView() {
        return localContainerView;
    }

    ViewGroup getRemoteVideoContainerView() {
        return remoteContainerView;
    }

    /**
     * Shows or hides local video in three steps: the surface format, the container's visibility,
     * and the button artwork (camera_on when enabled, camera_off otherwise).
     */
    void updateLocalVideoTransmitStatus(final boolean isEnabled) {
        setVisibilityForSurfaceView(isEnabled);
        localContainerView.setVisibility(isEnabled ? VISIBLE : GONE);
        videoCameraEnabledButton.setBackground(
                isEnabled
                        ? ContextCompat.getDrawable(getContext(), R.drawable.camera_on)
                        : ContextCompat.getDrawable(getContext(), R.drawable.camera_off));
    }

    /**
     * Acts only when the first child of the local container is a SurfaceView; an empty container
     * or another view type is left unchanged. The holder is set to OPAQUE when visible and
     * TRANSPARENT when hidden.
     */
    private void setVisibilityForSurfaceView(final boolean isVisible) {
        if (localContainerView.getChildCount() > 0
                && localContainerView.getChildAt(0) instanceof SurfaceView) {
            ((SurfaceView) localContainerView.getChildAt(0)).getHolder().setFormat(
                    isVisible ? PixelFormat.OPAQUE : PixelFormat.TRANSPARENT);
        }
    }
}
