// Stand-in for the terminal library's transport base: one connection's connect/disconnect life
// cycle, reported to one state listener.
package com.valmenex.terminal.transport.common.base;

import com.valmenex.termius.libtermius.wrappers.ConnectionLogger;

public abstract class BaseTransport {

    public interface TransportStateListener {
        void onFail(int transportId, int detailMessageId, String messageSpecifics);

        void onConnected();

        void onDisconnected();
    }

    /** Failure kinds passed as transportId to onFail. */
    public static final int FAIL_CONNECT = 1;
    public static final int FAIL_AUTH = 2;
    public static final int FAIL_CHANNEL = 3;

    private volatile TransportStateListener stateListener;

    public void setOnSessionTransportStateChanged(TransportStateListener listener) {
        stateListener = listener;
    }

    public abstract void connect();

    public abstract void disconnect();

    public abstract void dispose();

    public abstract boolean isConnected();

    public abstract ConnectionLogger getLogger();

    /** Makes the transport write its log into the given logger; transports with their own log ignore it. */
    public void useLogger(ConnectionLogger logger) {
    }

    /** The network the connection goes out on; null when it isn't known. */
    public String getNetwork() {
        return null;
    }

    protected void notifyOnConnected() {
        TransportStateListener listener = stateListener;
        if (listener != null) {
            listener.onConnected();
        }
    }

    protected void notifyOnDisconnected() {
        TransportStateListener listener = stateListener;
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    protected void notifyOnFail(int transportId, int detailMessageId, String messageSpecifics) {
        TransportStateListener listener = stateListener;
        if (listener != null) {
            listener.onFail(transportId, detailMessageId, messageSpecifics);
        }
    }
}
