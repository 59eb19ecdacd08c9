/*
 * Turns connectivity broadcasts into callbacks on an optional listener. A reconnect is forwarded
 * only if at least five seconds have passed since the last forwarded one. A loss clears that
 * timestamp and is always forwarded, so the next reconnect passes straight through.
 */
package com.server.auditor.ssh.client.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import network.NetworkStateListener;

import timber.log.Timber;

public class NetworkBroadcastReceiver extends BroadcastReceiver {

    private NetworkStateListener listener;
    /**
     * Zero means nothing has been forwarded since start or since the last loss, and the throttle
     * is skipped.
     */
    private long lastEventTimeMillis = 0;

    public void setListener(NetworkStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // A missing extra counts as connected.
        boolean noConnectivity = intent.getBooleanExtra(
                ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        Timber.d(
                "---NetworkCallback NetworkBroadcastReceiver onReceive " +
                        "noConnectivity %s",
                noConnectivity);
        if (!noConnectivity) {
            long currentTimeMillis = System.currentTimeMillis();
            // Ignore reconnect events arriving within 5 seconds of the last one
            if (lastEventTimeMillis != 0 && Math.abs(
                    currentTimeMillis - lastEventTimeMillis) < 5000) {
                return;
            }
            lastEventTimeMillis = currentTimeMillis;
            if (listener != null) {
                listener.onConnectionAvailable();
            }
        }
        else {
            lastEventTimeMillis = 0;
            if (listener != null) {
                listener.onConnectionLost();
            }
        }
    }
}
