// Stand-in for the terminal library's USB serial transport factory: the app's own
// SerialSessionTransport for the connection's device and line settings.
package serialtransport;

import com.server.auditor.ssh.client.models.properties.SerialProperties;
import com.valmenex.terminal.transport.common.base.TransportBase;
import com.valmenex.terminal.transport.serial.SerialSessionTransport;

import pk.TransportCreator;

public final class SerialTransportCreator implements TransportCreator<TransportBase> {
    private final SerialProperties properties;

    public SerialTransportCreator(SerialProperties properties) {
        this.properties = properties;
    }

    @Override
    public TransportBase create() {
        return new SerialSessionTransport(properties.getDevice(), properties.getBaudRate(),
                properties.getDataBits(), properties.getStopBits(), properties.getFlowControl(),
                properties.getParity());
    }
}
