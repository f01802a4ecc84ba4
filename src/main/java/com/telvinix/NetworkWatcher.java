/*
 * Turns each connectivity broadcast into a single up-or-down check and calls the matching method
 * on every registered observer. The observer list is static, so registration works without an
 * instance, and the receiver the system creates for each broadcast reads the same list.
 */
package com.telvinix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welberex.offerlib.utils.DeviceUtils;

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

    /**
     * The copy-on-write list lets an observer register or unregister, even from inside a callback,
     * while onReceive is looping, without a ConcurrentModificationException.
     */
    private static final List<NetworkStateObserver> sObservers = new CopyOnWriteArrayList<NetworkStateObserver>();

    public static void registerObserver(NetworkStateObserver observer) {
        sObservers.add(observer);
    }

    public static void unregisterObserver(NetworkStateObserver observer) {
        sObservers.remove(observer);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The network is checked once per broadcast, so every observer hears the same answer.
        boolean connected = DeviceUtils.isNetworkAvailable(context);
        for (NetworkStateObserver observer : sObservers) {
            if (connected) {
                observer.onNetworkWakeup();
            } else {
                observer.onNetworkShutdown();
            }
        }
    }
}
