// Stand-in for the terminal library's placeholder transport factory: the transport of a terminal
// session that shows nothing until the real transport replaces it (a Mosh start in progress).
package moshtransport;

import com.valmenex.terminal.transport.common.base.TransportBase;
import com.valmenex.terminal.transport.mosh.MoshClientSessionTransport;

import pk.TransportCreator;

public final class EmptyTransportCreator implements TransportCreator<TransportBase> {

    @Override
    public TransportBase create() {
        return new EmptyTransport();
    }

    /** A Mosh transport that neither connects nor fails: its session waits for the real one. */
    private static final class EmptyTransport extends MoshClientSessionTransport {
        EmptyTransport() {
            super(null, null, null);
        }

        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
            notifyOnDisconnected();
        }
    }
}
