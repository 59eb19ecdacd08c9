/*
 * Builds port forwarding sessions. createImpl obtains a fresh transport from the given creator and
 * wraps it in a PortForwardingSession, which wires its transport listener. It then registers the
 * session in SessionStorage under the given id before returning it.
 */
package com.valmenex.termius.libtermius.wrappers;

import gk.SessionStorage;

import kotlin.jvm.internal.Intrinsics;

import pk.AbstractSessionCreator;
import pk.TransportCreator;

public final class PortForwardingSessionCreator extends AbstractSessionCreator<PortForwardingSession, PortForwardingSessionTransport> {

    public PortForwardingSessionCreator(long sessionId, SessionStorage sessionStorage, TransportCreator<PortForwardingSessionTransport> transportCreator) {
        super(sessionId, sessionStorage, transportCreator);
    }

    @Override // pk.AbstractSessionCreator
    protected PortForwardingSession createImpl(long sessionId, SessionStorage sessionStorage, TransportCreator<PortForwardingSessionTransport> transportCreator) {
        Intrinsics.checkNotNullParameter(sessionStorage, "storage");
        Intrinsics.checkNotNullParameter(transportCreator, "creator");
        PortForwardingSessionTransport create = transportCreator.create();
        // A null transport from the creator throws here, before any session is made or stored.
        Intrinsics.checkNotNullExpressionValue(create, "create(...)");
        PortForwardingSession createdSession = new PortForwardingSession(create);
        // Saved under the id passed to createImpl, so the stored entry and the returned object are
        // the same session.
        sessionStorage.savePFSession(sessionId, createdSession);
        return createdSession;
    }
}
