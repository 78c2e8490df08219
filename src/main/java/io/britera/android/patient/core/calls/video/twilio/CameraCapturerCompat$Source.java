/*
 * The front or the back camera, the two values a capturer can use.
 */
package io.britera.android.patient.core.calls.video.twilio;

public enum CameraCapturerCompat$Source {
        FRONT_CAMERA,
        BACK_CAMERA
    }
