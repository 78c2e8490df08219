// Stand-in for GCM's GcmPubSub (com.google.android.gms.gcm, play-services-gcm, not served here):
// keeps the topic subscriptions of this app in memory; no service is asked.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

public class GcmPubSub {

    private static GcmPubSub instance;

    private final Set<String> subscribedTopics = new LinkedHashSet<>();

    private GcmPubSub() {
    }

    public static synchronized GcmPubSub getInstance(Context context) {
        if (instance == null) {
            instance = new GcmPubSub();
        }
        return instance;
    }

    public synchronized void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        subscribedTopics.add(topic);
    }

    /**
     * The stand-in's own accessor: the topics subscribed so far, in order.
     */
    public synchronized Set<String> getSubscribedTopics() {
        return new LinkedHashSet<>(subscribedTopics);
    }
}
