/*
 * Turns each connectivity broadcast into one connected flag and hands it to every registered
 * listener, in the order they were added. A single shared instance both receives the broadcasts
 * and holds the listener list, so an activity that signs up stays referenced until it removes
 * itself. The list is copy-on-write, so a listener may leave while it is being notified.
 */
package com.lormeto.catholichymn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One shared receiver of connectivity broadcasts (CatholicHymnApp registers it). On each one it
 * tells every listener whether the device is connected now.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private static final NetworkStateReceiver INSTANCE = new NetworkStateReceiver();
    private final List<OnConnectionStateChangedListener> listeners = new CopyOnWriteArrayList<>();

    public static NetworkStateReceiver getInstance() {
        return INSTANCE;
    }

    public void addConnectionStateChangedListener(OnConnectionStateChangedListener listener) {
        // The contains check means a listener added twice still gets one call per broadcast.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeConnectionStateChangedListener(OnConnectionStateChangedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network counts as not connected.
        boolean connected = network != null && network.isConnected();
        for (OnConnectionStateChangedListener listener : listeners) {
            listener.onConnectionStateChanged(connected);
        }
    }

    public interface OnConnectionStateChangedListener {
        void onConnectionStateChanged(boolean connected);
    }
}
