/*
 * Stand-in for com.twilio.video.TwilioException of the Twilio Video Android SDK 1.x (see
 * Video.java): the error type of the room listener's failure callbacks; this stand-in's rooms
 * never fail.
 */
package com.twilio.video;

public class TwilioException extends Exception {
}
