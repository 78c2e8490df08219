/*
 * Stand-in for com.twilio.video.AudioTrack of the Twilio Video Android SDK 1.x (see Video.java):
 * an audio track without sound.
 */
package com.twilio.video;

public class AudioTrack {
}
