/*
 * Stand-in for com.twilio.video.VideoTrack of the Twilio Video Android SDK 1.x (see Video.java):
 * a video track without frames; it only keeps the renderers attached to it.
 */
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack {

    private final List<VideoView> renderers = new ArrayList<>();

    public void addRenderer(VideoView videoView) {
        renderers.add(videoView);
    }

    public void removeRenderer(VideoView videoView) {
        renderers.remove(videoView);
    }
}
