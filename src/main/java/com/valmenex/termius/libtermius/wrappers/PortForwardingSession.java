/*
 * Port forwarding session run as a background session type, whose connect, disconnect and failure
 * reports come from its transport rather than from the base class's processing hooks. The
 * constructor installs a listener on the transport that forwards each transport event to the
 * matching notify call, which is why the two success hooks are empty.
 */
package com.valmenex.termius.libtermius.wrappers;

import com.valmenex.terminal.sessions.common.base.BaseSession;
import com.valmenex.terminal.transport.common.base.BaseTransport;

import kotlin.jvm.internal.Intrinsics;

import r7.SessionType;

public final class PortForwardingSession extends BaseSession {

    /**
     * Built by a field initializer, which runs after super(...) returns, so it is already set when
     * the constructor installs it. A null failure message throws before notifyFailed is reached.
     */
    private final BaseTransport.TransportStateListener onPfSessionTransportChanged = new BaseTransport.TransportStateListener() {
        @Override
        public void onFail(int transportId, int detailMessageId, String messageSpecifics) {
            Intrinsics.checkNotNullParameter(messageSpecifics, "errorMessage");
            notifyFailed(transportId, detailMessageId, messageSpecifics);
        }

        @Override
        public void onConnected() {
            notifyOnConnect();
        }

        @Override
        public void onDisconnected() {
            notifyOnDisconnect();
        }
    };

    public PortForwardingSession(PortForwardingSessionTransport transport) {
        super(SessionType.Background, transport);
        // This null check runs only after the superclass constructor has already received the
        // transport.
        Intrinsics.checkNotNullParameter(transport, "transport");
        transport.setOnSessionTransportStateChanged(onPfSessionTransportChanged);
    }

    protected void onConnectProcessingSuccessful() {
        // Connection state is reported through the transport listener
    }

    @Override  // com.valmenex.terminal.sessions.common.base.BaseSession
    protected void onDisconnectProcessingSuccessful() {
        // Disconnection is reported through the transport listener
    }


    /**
     * Processing failures take the same notifyFailed path as transport failures, with
     * transportState in the first argument.
     */
    @Override  // com.valmenex.terminal.sessions.common.base.BaseSession
    protected void onConnectProcessingFailed(int transportState, int detailMessageId, String messageSpecifics) {
        notifyFailed(transportState, detailMessageId, messageSpecifics);
    }
}
