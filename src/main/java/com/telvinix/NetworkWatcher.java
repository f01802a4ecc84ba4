package com.telvinix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the connectivity changes (registered in the manifest) and tells each observer whether
 * the network came up or went down.
 */
public class NetworkWatcher extends BroadcastReceiver {

    public interface NetworkStateObserver {
        void onNetworkWakeup();
        void onNetworkShutdown();
    }

    private static final List<NetworkStateObserver> sObservers = new CopyOnWriteArrayList<NetworkStateObserver>();

    public static void registerObserver(NetworkStateObserver observer) {
        sObservers.add(observer);
    }

    public static void unregisterObserver(NetworkStateObserver observer) {
        sObservers.remove(observer);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        for (NetworkStateObserver observer : sObservers) {
            if (connected) {
                observer.onNetworkWakeup();
            } else {
                observer.onNetworkShutdown();
            }
        }
    }
}
