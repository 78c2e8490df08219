/*
 * Stand-in for com.twilio.video.VideoView of the Twilio Video Android SDK 1.x (see Video.java):
 * an empty view standing where a video renders.
 */
package com.twilio.video;

import android.content.Context;
import android.view.View;

public class VideoView extends View {

    private boolean onTop;

    public VideoView(Context context) {
        super(context);
    }

    public void applyZOrder(boolean overlaySurface) {
        this.onTop = overlaySurface;
    }
}
