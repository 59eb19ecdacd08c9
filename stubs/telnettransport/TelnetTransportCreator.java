// Stand-in for the terminal library's telnet transport factory.
package telnettransport;

import com.valmenex.terminal.transport.common.base.TransportBase;
import com.valmenex.terminal.transport.telnet.TelnetSessionTransport;
import com.valmenex.termius.libtermius.wrappers.options.TelnetOptions;

import pk.TransportCreator;

public final class TelnetTransportCreator implements TransportCreator<TransportBase> {
    private final TelnetOptions options;

    public TelnetTransportCreator(TelnetOptions options) {
        this.options = options;
    }

    @Override
    public TransportBase create() {
        return new TelnetSessionTransport(options);
    }
}
