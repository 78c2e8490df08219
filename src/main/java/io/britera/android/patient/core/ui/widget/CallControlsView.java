/*
 * Inflates a row of call buttons for microphone, camera and hang-up, and turns each tap into a
 * CallControl value handed to a single listener. The view is the click listener for all three
 * buttons. onClick maps the tapped view's id to an enum constant. For the microphone it also flips
 * the mute flag and restyles the button, then it forwards the constant. The listener starts as a
 * no-op and is swapped through setCallControlsClickListener, so taps made before that are dropped.
 */
package io.britera.android.patient.core.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;

import io.britera.android.patient.R;

import util.Preconditions;

public final class CallControlsView extends LinearLayout implements View.OnClickListener {
    /**
     * Toggled on each microphone tap and starting false, so the first tap shows the muted styling.
     */
    private boolean micMuted;
    /**
     * The default listener discards every control, which lets onClick forward before any listener
     * is registered.
     */
    private CallControlsListener clickListener = control -> ignoreControl(control);

    public CallControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        // Inflating with this view as root attaches the buttons as children, which the
        // findViewById calls below rely on.
        LayoutInflater.from(this.getContext()).inflate(R.layout.call_controls, this);
        View micoControl = (MaterialButton) this.findViewById(R.id.call_control_micro);
        View cameraControl = (MaterialButton) this.findViewById(R.id.call_control_camera);
        View hangupControl = (MaterialButton) this.findViewById(R.id.call_control_hangup);
        // The camera button is hidden on devices reporting fewer than two cameras: 1 camera gives
        // GONE, 2 gives VISIBLE. Its click listener is attached either way.
        int cameraCount = Camera.getNumberOfCameras();
        if (cameraCount < 2) {
            cameraControl.setVisibility(View.GONE);
        } else {
            cameraControl.setVisibility(View.VISIBLE);
        }

        micoControl.setOnClickListener(this);
        cameraControl.setOnClickListener(this);
        hangupControl.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        CallControl callControl;

        int micrId = R.id.call_control_micro;
        int cameraId = R.id.call_control_camera;
        int hangupId = R.id.call_control_hangup;
        // Any id other than the three buttons leaves callControl null, which skips both the mute
        // toggle and the listener call below.
        int id = view.getId();
        if (id == micrId) {
            callControl = CallControl.MICRO;
        } else if (id == cameraId) {
            callControl = CallControl.CAMERA;
        } else if (id == hangupId) {
            callControl = CallControl.HANGUP;
        } else {
            callControl = null;
        }

        if (callControl == CallControl.MICRO) {
            // The flag flips before styling, so the look matches the new state. Muted gets the red
            // tint and unmute icon; unmuted gets the purple tint and mute icon.
            this.micMuted = !this.micMuted;
            MaterialButton micButton = (MaterialButton) this.findViewById(R.id.call_control_micro);
            if (this.micMuted) {
                micButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this.getContext(), R.color.red_button)));
                micButton.setIcon(ContextCompat.getDrawable(this.getContext(), R.drawable.mic_unmute_icon));
            } else {
                micButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this.getContext(), R.color.purple_button)));
                micButton.setIcon(ContextCompat.getDrawable(this.getContext(), R.drawable.mic_mute_icon));
            }
        }

        // Forwarding comes after the mute restyling, so for MICRO the button already shows its new
        // state when the listener runs.
        if (this.clickListener != null && callControl != null) {
            this.clickListener.onControlSelected(callControl);
        }

    }

    private static void ignoreControl(CallControl control) {
    }

    public void setCallControlsClickListener(CallControlsListener callControlsClickListener) {
        // Replaces any earlier listener; only one is held at a time.
        this.clickListener = Preconditions.checkNotNull(callControlsClickListener);
    }

    /**
     * Returning false marks this layout as non-scrolling, so children show their pressed state at
     * once rather than after the tap delay.
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    /**
     * One constant per button; onClick derives it from the button id.
     */
    public static enum CallControl {
        MICRO,
        CAMERA,
        HANGUP
    }

    public interface CallControlsListener {
        void onControlSelected(CallControlsView.CallControl control);
    }
}
