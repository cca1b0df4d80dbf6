/*
 * Tells each registered listener about connectivity on each broadcast. It reads the active network
 * from ConnectivityManager and reports either that network's type or that there is none. Listeners
 * are called in the order they were added.
 */
package com.talralix.webcast.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered for connectivity changes. Tells each listener the type of the active connection
 * (ConnectivityManager.TYPE_*), or that there is none.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private final List<NetworkStateReceiverListener> mListeners = new ArrayList<>();

    public interface NetworkStateReceiverListener {
        void onNetworkAvailable(int networkType);

        void onNetworkUnavailable();
    }

    public void addListener(NetworkStateReceiverListener listener) {
        // Ignores null and a listener that was already added, so none is called twice per
        // broadcast.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing service, no active network or a network that is not connected all count as
        // unavailable.
        boolean connected = info != null && info.isConnected();
        // Loops over a copy, so a listener that adds another during its callback causes no
        // ConcurrentModificationException.
        for (NetworkStateReceiverListener listener : new ArrayList<>(mListeners)) {
            if (connected) {
                listener.onNetworkAvailable(info.getType());
            } else {
                listener.onNetworkUnavailable();
            }
        }
    }
}
