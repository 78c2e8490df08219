/*
 * Ways a call can end, each paired with a fixed integer code running from 0 for None to 11 for
 * TerminationInChat, in declaration order.
 */
package com.nortadex.britera.framework.core.calls.video;

public enum CallEndReason {
    None(0),
    Hangup(1),
    NoParticipant(2),
    Canceled(3),
    ParticipantLeft(4),
    TimeOutBeforeJoined(5),
    ErrorBeforeChat(6),
    PoorNetworkBeforeChat(7),
    TerminationBeforeChat(8),
    ErrorInChat(9),
    PoorNetworkInChat(10),
    TerminationInChat(11);

    private final int code;

    CallEndReason(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
