/*
 * Stand-in for com.twilio.video.Room of the Twilio Video Android SDK 1.x: a room without media.
 * Every listener call is made on the main looper. How participants join and leave: see the test
 * hook described in Video.java.
 */
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Room {

    /**
     * In this stub only onConnected, onDisconnected (always with a null exception),
     * onParticipantConnected and onParticipantDisconnected are ever called; the real SDK also
     * calls onConnectFailure when a connection fails, passes a non-null exception when a room
     * drops unexpectedly, and reports recording events.
     */
    public interface Listener {
        void onConnected(Room room);

        void onConnectFailure(Room room, TwilioException twilioException);

        void onDisconnected(Room room, TwilioException twilioException);

        void onParticipantConnected(Room room, Participant participant);

        void onParticipantDisconnected(Room room, Participant participant);

        void onRecordingStarted(Room room);

        void onRecordingStopped(Room room);
    }

    private final String name;
    private final Listener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Touched on the main looper only. */
    private final List<Participant> participants = new ArrayList<>();
    private volatile boolean connected;
    private volatile boolean disconnected;

    Room(String name, Listener listener) {
        this.name = name;
        this.listener = listener;
    }

    String getName() {
        return name;
    }

    public List<Participant> getParticipants() {
        return new ArrayList<>(participants);
    }

    /** The report has no track statistics: no media flows. */
    public void getStats(final StatsListener statsListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                statsListener.onStats(Collections.singletonList(new StatsReport()));
            }
        });
    }

    public void disconnect() {
        if (disconnected) {
            return;
        }
        disconnected = true;
        Video.roomClosed(this);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDisconnected(Room.this, null);
            }
        });
    }

    void completeConnection() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (disconnected) {
                    return;
                }
                connected = true;
                listener.onConnected(Room.this);
            }
        });
    }

    void addRemoteParticipant(final Participant participant) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (disconnected) {
                    return;
                }
                participants.add(participant);
                if (connected) {
                    listener.onParticipantConnected(Room.this, participant);
                }
            }
        });
    }

    void removeRemoteParticipant(final String identity) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (disconnected) {
                    return;
                }
                for (Participant participant : participants) {
                    if (participant.getIdentity().equals(identity)) {
                        participants.remove(participant);
                        participant.unpublishTracks();
                        if (connected) {
                            listener.onParticipantDisconnected(Room.this, participant);
                        }
                        return;
                    }
                }
            }
        });
    }
}
