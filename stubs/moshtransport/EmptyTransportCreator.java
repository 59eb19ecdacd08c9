// Stand-in for the terminal library's placeholder transport factory: the transport of a terminal
// session that shows nothing until the real transport replaces it (a Mosh start in progress).
package moshtransport;

import com.valmenex.terminal.transport.common.base.TransportBase;
import com.valmenex.termius.libtermius.wrappers.ConnectionLogger;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import pk.TransportCreator;
import x7.OSType;
import x7.TerminalSessionType;
import x7.TransportType;

public final class EmptyTransportCreator implements TransportCreator<TransportBase> {

    @Override
    public TransportBase create() {
        return new EmptyTransport();
    }

    private static final class EmptyTransport extends TransportBase {
        private final ConnectionLogger logger = new ConnectionLogger();

        EmptyTransport() {
            super(TransportType.Mosh);
        }

        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
            notifyOnDisconnected();
        }

        @Override
        public void dispose() {
        }

        @Override
        public boolean isConnected() {
            return false;
        }

        @Override
        public ConnectionLogger getLogger() {
            return logger;
        }

        @Override
        public List<?> getHistoryCommands() {
            return new ArrayList<>();
        }

        @Override
        public OSType getOSType() {
            return OSType.Unknown;
        }

        @Override
        public String getShellType() {
            return "";
        }

        @Override
        public void onTerminalSessionTypeUpdate(TerminalSessionType sessionType) {
        }

        @Override
        public boolean resizeImpl(int columns, int rows, int width, int height) {
            return false;
        }

        @Override
        public void setOutputStream(OutputStream stream) {
        }

        @Override
        public void write(byte[] bytes) {
        }
    }
}
