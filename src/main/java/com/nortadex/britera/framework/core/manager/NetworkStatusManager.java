package com.nortadex.britera.framework.core.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Online/offline state of the device, from ConnectivityManager's active network. Listeners hear
 * each change between online and offline, on the main thread, as connectivity broadcasts arrive.
 * Needs the ACCESS_NETWORK_STATE permission.
 */
public class NetworkStatusManager {

    public enum NetworkStatus {
        Online, Offline;

        public boolean isOnline() {
            return this == Online;
        }

        public boolean isOffline() {
            return this == Offline;
        }
    }

    public interface OnNetworkStatusChangeListener {
        void onNetworkStatusChanged(NetworkStatus networkStatus);
    }

    private final ConnectivityManager connectivityManager;
    private final List<OnNetworkStatusChangeListener> listeners = new ArrayList<>();
    private NetworkStatus lastKnownStatus;

    /**
     * Registers for connectivity broadcasts on the given context for the life of the process.
     */
    @SuppressWarnings("deprecation")
    public NetworkStatusManager(final Context context, final ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
        this.lastKnownStatus = currentStatus();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                onConnectivityChanged();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @SuppressWarnings("deprecation")
    public NetworkInfo getActiveNetworkInfo() {
        return connectivityManager.getActiveNetworkInfo();
    }

    @SuppressWarnings("deprecation")
    public boolean isOnline() {
        final NetworkInfo activeNetwork = getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public boolean isOffline() {
        return !isOnline();
    }

    public void addNetworkStatusChangeListener(final OnNetworkStatusChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeNetworkStatusChangeListener(final OnNetworkStatusChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Notifies only when the status differs from the last one seen. Listeners may remove
     * themselves while being notified.
     */
    private void onConnectivityChanged() {
        final NetworkStatus status = currentStatus();
        if (status == lastKnownStatus) {
            return;
        }
        lastKnownStatus = status;
        final List<OnNetworkStatusChangeListener> toNotify;
        synchronized (listeners) {
            toNotify = new ArrayList<>(listeners);
        }
        for (final OnNetworkStatusChangeListener listener : toNotify) {
            listener.onNetworkStatusChanged(status);
        }
    }

    private NetworkStatus currentStatus() {
        return isOnline() ? NetworkStatus.Online : NetworkStatus.Offline;
    }
}
