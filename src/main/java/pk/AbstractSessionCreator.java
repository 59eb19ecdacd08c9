package pk;

import gk.SessionStorage;

/**
 * Base of the session factories: create() hands the session id, the storage and the transport
 * factory to the subclass's createImpl.
 */
public abstract class AbstractSessionCreator<S, T> {
    private final long sessionId;
    private final SessionStorage sessionStorage;
    private final TransportCreator<T> transportCreator;

    protected AbstractSessionCreator(long sessionId, SessionStorage sessionStorage, TransportCreator<T> transportCreator) {
        this.sessionId = sessionId;
        this.sessionStorage = sessionStorage;
        this.transportCreator = transportCreator;
    }

    public final S create() {
        return createImpl(sessionId, sessionStorage, transportCreator);
    }

    protected abstract S createImpl(long sessionId, SessionStorage sessionStorage, TransportCreator<T> transportCreator);
}
