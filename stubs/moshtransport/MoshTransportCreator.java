// Stand-in for the terminal library's Mosh transport factory (see MoshClientSessionTransport).
package moshtransport;

import com.valmenex.terminal.transport.common.base.TransportBase;
import com.valmenex.terminal.transport.mosh.MoshClientSessionTransport;

import pk.TransportCreator;

public final class MoshTransportCreator implements TransportCreator<TransportBase> {
    private final String host;
    private final String port;
    private final String key;

    public MoshTransportCreator(String host, String port, String key) {
        this.host = host;
        this.port = port;
        this.key = key;
    }

    @Override
    public TransportBase create() {
        return new MoshClientSessionTransport(host, port, key);
    }
}
