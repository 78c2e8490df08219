/*
 * Stand-in for com.twilio.video.CameraCapturer of the Twilio Video Android SDK 1.x (see
 * Video.java): no camera is opened. Switching cameras flips the source and reports
 * onCameraSwitched on the main looper.
 */
package com.twilio.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CameraCapturer {

    public enum CameraSource {
        FRONT_CAMERA,
        BACK_CAMERA
    }

    public interface Listener {
        void onFirstFrameAvailable();

        void onCameraSwitched();

        void onError(int errorCode);
    }

    private final Listener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraSource cameraSource;

    public CameraCapturer(Context context, CameraSource cameraSource, Listener listener) {
        this.cameraSource = cameraSource;
        this.listener = listener;
    }

    public void switchCamera() {
        cameraSource = cameraSource == CameraSource.FRONT_CAMERA
                ? CameraSource.BACK_CAMERA
                : CameraSource.FRONT_CAMERA;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCameraSwitched();
            }
        });
    }
}
