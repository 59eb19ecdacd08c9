// Stand-in for the terminal library's session base: a session of one kind over one transport,
// whose state changes reach one OnSessionStateChangedListener.
package com.valmenex.terminal.sessions.common.base;

import com.valmenex.terminal.transport.common.base.BaseTransport;
import com.valmenex.termius.libtermius.wrappers.ConnectionLogger;

import r7.SessionType;
import sessionstate.OnSessionStateChangedListener;

public abstract class BaseSession {
    private final SessionType sessionType;
    private final BaseTransport transport;
    private volatile OnSessionStateChangedListener stateListener;
    private volatile boolean disconnectStarted;
    private ConnectionLogger connectionLogger;

    protected BaseSession(SessionType sessionType, BaseTransport transport) {
        this.sessionType = sessionType;
        this.transport = transport;
        this.connectionLogger = transport.getLogger();
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public BaseTransport getTransport() {
        return transport;
    }

    public void setOnSessionStateChangedListener(OnSessionStateChangedListener listener) {
        stateListener = listener;
    }

    public synchronized ConnectionLogger getConnectionLogger() {
        return connectionLogger;
    }

    /** The session and its transport log into the given logger from now on. */
    public synchronized void setConnectionLogger(ConnectionLogger logger) {
        connectionLogger = logger;
        transport.useLogger(logger);
    }

    public void connect() {
        disconnectStarted = false;
        try {
            transport.connect();
        } catch (RuntimeException e) {
            onConnectProcessingFailed(BaseTransport.FAIL_CONNECT, 0, String.valueOf(e.getMessage()));
            return;
        }
        onConnectProcessingSuccessful();
    }

    public void disconnect() {
        disconnectStarted = true;
        transport.disconnect();
        onDisconnectProcessingSuccessful();
    }

    public boolean isDisconnectStarted() {
        return disconnectStarted;
    }

    public boolean isConnected() {
        return transport.isConnected();
    }

    public String getNetwork() {
        return transport.getNetwork();
    }

    /** Called once connect has been handed to the transport. */
    protected void onConnectProcessingSuccessful() {
    }

    /** Called once disconnect has been handed to the transport. */
    protected void onDisconnectProcessingSuccessful() {
    }

    /** Called when the transport refuses to start connecting. */
    protected void onConnectProcessingFailed(int transportState, int detailMessageId, String messageSpecifics) {
        notifyFailed(transportState, detailMessageId, messageSpecifics);
    }

    protected void notifyOnConnect() {
        OnSessionStateChangedListener listener = stateListener;
        if (listener != null) {
            listener.onConnect();
        }
    }

    protected void notifyOnDisconnect() {
        OnSessionStateChangedListener listener = stateListener;
        if (listener != null) {
            listener.onDisconnect();
        }
    }

    protected void notifyOnMetadataUpdate() {
        OnSessionStateChangedListener listener = stateListener;
        if (listener != null) {
            listener.onMetadataUpdate();
        }
    }

    protected void notifyFailed(int errorCode, int reason, String errorMessage) {
        OnSessionStateChangedListener listener = stateListener;
        if (listener != null) {
            listener.onFailed(errorCode, reason, errorMessage);
        }
    }
}
