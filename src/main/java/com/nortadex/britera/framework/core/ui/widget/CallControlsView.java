/*
 * Inflates the call_controls layout into a row of three image buttons for microphone, camera
 * switch and hang-up, and turns each click into a CallControl passed to a single listener. The
 * microphone button keeps its own mute flag and swaps its background on each click. The camera
 * button is hidden on devices with fewer than two cameras.
 */
package com.nortadex.britera.framework.core.ui.widget;

import android.content.Context;
import android.hardware.Camera;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.britera.framework.core.func.Preconditions;

public final class CallControlsView extends LinearLayout implements View.OnClickListener {

  /**
   * A no-op default, so clicks before setCallControlsClickListener is called do nothing instead of
   * failing.
   */
  private OnControlButtonClickListener callControlsListener = new OnControlButtonClickListener() {
    @Override
    public void onControlButtonClicked(CallControl control) {}
  };
  /**
   * Starts false to match the unmute background set in init, and flips on each microphone click;
   * nothing else changes it.
   */
  private boolean isMute;

  public enum CallControl {
    MICRO, CAMERA, HANGUP
  }

  public interface OnControlButtonClickListener {
    void onControlButtonClicked(CallControl microControl);
  }

  public CallControlsView(Context context) {
    super(context);
    init(null);
  }

  public CallControlsView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  public CallControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(attrs);
  }

  @Override
  public boolean shouldDelayChildPressedState() {
    return false;
  }

  private void init(AttributeSet attrs) {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    inflater.inflate(R.layout.call_controls, this);
    ImageButton callControlMicro = (ImageButton) findViewById(R.id.call_control_micro);
    ImageButton callControlCamera = (ImageButton) findViewById(R.id.call_control_camera);
    ImageButton callControlHangUp = (ImageButton) findViewById(R.id.call_control_hangup);

    callControlMicro.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.call_unmute_selector));
    callControlCamera.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.swap_camera_selector));
    callControlHangUp.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.disconnect_call_selector));

    // Switching cameras needs at least two, so with 0 or 1 the button is GONE and takes no space.
    callControlCamera.setVisibility(Camera.getNumberOfCameras() < 2 ? GONE : VISIBLE);

    callControlMicro.setOnClickListener(this);
    callControlCamera.setOnClickListener(this);
    callControlHangUp.setOnClickListener(this);
  }

  public void setCallControlsClickListener(OnControlButtonClickListener callControlsListener) {
    this.callControlsListener = Preconditions.checkNotNull(callControlsListener);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    CallControl callControl = null;
    if (id == R.id.call_control_micro) {
      callControl = CallControl.MICRO;
      // Flipped before the listener runs, so the first click shows the mute background and reports
      // MICRO. The listener receives no flag and has to track the state itself.
      isMute = !isMute;
      v.setBackgroundResource(isMute ? R.drawable.call_mute_selector : R.drawable.call_unmute_selector);
    } else if (id == R.id.call_control_camera) {
      callControl = CallControl.CAMERA;
    } else if (id == R.id.call_control_hangup) {
      callControl = CallControl.HANGUP;
    }
    // An unknown view id leaves callControl null, and nothing is reported.
    if (this.callControlsListener != null && callControl != null) {
      this.callControlsListener.onControlButtonClicked(callControl);
    }
  }
}
