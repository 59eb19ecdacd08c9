// Stand-in for the terminal library's local shell transport factory.
package localtransport;

import com.valmenex.terminal.transport.common.base.TransportBase;
import com.valmenex.terminal.transport.local.LocalSessionTransport;

import pk.TransportCreator;

public final class LocalTransportCreator implements TransportCreator<TransportBase> {
    private final String localPath;

    public LocalTransportCreator(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public TransportBase create() {
        return new LocalSessionTransport(localPath);
    }
}
