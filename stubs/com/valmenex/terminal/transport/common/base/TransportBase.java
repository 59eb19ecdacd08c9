// Stand-in for the terminal library's terminal transport base: a byte stream to a remote shell
// (or a device) with a terminal size, type and metadata (OS, shell, history).
package com.valmenex.terminal.transport.common.base;

import java.io.OutputStream;
import java.util.List;

import x7.OSType;
import x7.TerminalSessionType;
import x7.TransportType;

public abstract class TransportBase extends BaseTransport {

    /** Receives metadata updates (OS type, history) of a terminal transport. */
    public interface MetadataListener {
        void onMetadata();
    }

    private final TransportType transportType;
    private TerminalSessionType terminalSessionType = TerminalSessionType.Xterm;
    private volatile MetadataListener metadataListener;

    protected TransportBase(TransportType transportType) {
        this.transportType = transportType;
    }

    public TransportType getTransportType() {
        return transportType;
    }

    public TerminalSessionType getTerminalSessionType() {
        return terminalSessionType;
    }

    public void setTerminalSessionType(TerminalSessionType type) {
        terminalSessionType = type == null ? TerminalSessionType.Xterm : type;
        onTerminalSessionTypeUpdate(terminalSessionType);
    }

    public void setMetadataListener(MetadataListener listener) {
        metadataListener = listener;
    }

    /** Sends the new size to the remote side; false when the transport can't resize. */
    public boolean resize(int columns, int rows, int width, int height) {
        return resizeImpl(columns, rows, width, height);
    }

    public abstract List<?> getHistoryCommands();

    public abstract OSType getOSType();

    public abstract String getShellType();

    public abstract void onTerminalSessionTypeUpdate(TerminalSessionType sessionType);

    public abstract boolean resizeImpl(int columns, int rows, int width, int height);

    /** Where the bytes received from the remote side are written. */
    public abstract void setOutputStream(OutputStream stream);

    /** Sends bytes to the remote side. */
    public abstract void write(byte[] bytes);

    protected void notifyOnMetadata() {
        MetadataListener listener = metadataListener;
        if (listener != null) {
            listener.onMetadata();
        }
    }
}
