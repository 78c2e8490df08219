// Stand-in for GCM's GcmListenerService (com.google.android.gms.gcm, play-services-gcm, not served
// here): a started Service that hands each received message to onMessageReceived(from, data).
// A message is delivered by starting the service with an Intent whose action is
// "com.google.android.c2dm.intent.RECEIVE" and whose extras are the message data plus "from".
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_FROM = "from";

    /**
     * Called for each message, on the thread that started the service.
     *
     * @param from the sender id, or "/topics/NAME" for a topic message
     * @param data the message data (without "from")
     */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = data.getString(EXTRA_FROM);
            data.remove(EXTRA_FROM);
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
