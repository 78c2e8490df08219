/*
 * Lists the stages of a video call, declared in order from Idle to Ended.
 */
package com.nortadex.britera.framework.core.calls.video.twilio;

public enum CallState {
    Idle,
    ShowingWaitingView,
    RequestingServer,
    Connecting,
    WaitingForProvider,
    CancelingCallFromWaitingScreen,
    InProgress,
    Ending,
    Ended
}
