/*
 * Stand-in for com.twilio.video.Video of the Twilio Programmable Video Android SDK 1.x (not served;
 * it also needs a device and Twilio's media servers). This package holds only the members the
 * framework's TwilioCall and its statistics classes call, written from those callers. No media
 * flows: tracks, capturers and renderers are plain objects, and statistics reports are empty.
 *
 * What happens:
 *  - Video.connect(context, options, listener) opens a Room named options' roomName (the token is
 *    taken as given) and returns it at once; Room.Listener.onConnected follows asynchronously on
 *    the main looper, as with the real client.
 *  - Nobody else is in a room until a test or the console host says so (the "other participant",
 *    e.g. the provider, has no device here). Test hook, callable from any thread:
 *        Video.getRoomNames()                               names of the open (connecting or
 *                                                           connected) rooms
 *        Video.joinRemoteParticipant(roomName, identity)    a remote participant joins
 *        Video.leaveRemoteParticipant(roomName, identity)   that participant leaves
 *    Both return false when no open room has that name. The events are posted to the main looper:
 *    a join before onConnected is seen in Room.getParticipants() at onConnected, a join after it
 *    is reported by Room.Listener.onParticipantConnected; once the app sets the participant's
 *    listener it hears onAudioTrackAdded and onVideoTrackAdded. A leave reports onVideoTrackRemoved
 *    and onAudioTrackRemoved, then Room.Listener.onParticipantDisconnected.
 *  - Room.disconnect() (hang up) closes the room; Room.Listener.onDisconnected(room, null) follows
 *    on the main looper.
 * Under Robolectric the main looper is idled by the test (or the host) for these events to run.
 */
package com.twilio.video;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class Video {

    private static final List<Room> OPEN_ROOMS = new ArrayList<>();
    private static LogLevel logLevel;

    private Video() {
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public static Room connect(Context context, ConnectOptions connectOptions, Room.Listener roomListener) {
        final Room room = new Room(connectOptions.getRoomName(), roomListener);
        synchronized (OPEN_ROOMS) {
            OPEN_ROOMS.add(room);
        }
        room.completeConnection();
        return room;
    }

    /** Test hook: names of the rooms that are connecting or connected. */
    public static List<String> getRoomNames() {
        final List<String> names = new ArrayList<>();
        synchronized (OPEN_ROOMS) {
            for (Room room : OPEN_ROOMS) {
                names.add(room.getName());
            }
        }
        return names;
    }

    /** Test hook: a remote participant with this identity joins the open room of this name. */
    public static boolean joinRemoteParticipant(String roomName, String identity) {
        final Room room = findOpenRoom(roomName);
        if (room == null) {
            return false;
        }
        room.addRemoteParticipant(new Participant(identity));
        return true;
    }

    /** Test hook: the remote participant with this identity leaves the open room of this name. */
    public static boolean leaveRemoteParticipant(String roomName, String identity) {
        final Room room = findOpenRoom(roomName);
        if (room == null) {
            return false;
        }
        room.removeRemoteParticipant(identity);
        return true;
    }

    static void roomClosed(Room room) {
        synchronized (OPEN_ROOMS) {
            OPEN_ROOMS.remove(room);
        }
    }

    private static Room findOpenRoom(String roomName) {
        synchronized (OPEN_ROOMS) {
            for (Room room : OPEN_ROOMS) {
                if (room.getName().equals(roomName)) {
                    return room;
                }
            }
        }
        return null;
    }
}
