/*
 * Stand-in for com.twilio.video.LogLevel of the Twilio Video Android SDK 1.x (see Video.java);
 * only the level the framework sets.
 */
package com.twilio.video;

public enum LogLevel {
    INFO
}
