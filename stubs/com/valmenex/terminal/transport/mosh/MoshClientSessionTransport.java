// Plain stand-in for the terminal library's Mosh client transport: no served Java package speaks
// the Mosh protocol, so connecting fails with a message saying so.
package com.valmenex.terminal.transport.mosh;

import com.valmenex.terminal.transport.common.base.TransportBase;
import com.valmenex.termius.libtermius.wrappers.ConnectionLogger;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import x7.OSType;
import x7.TerminalSessionType;
import x7.TransportType;

public class MoshClientSessionTransport extends TransportBase {
    public static final String NOT_AVAILABLE = "Mosh is not available in this build";

    /** Posted when terminal sessions pause or resume, so Mosh transports can follow. */
    public static final class OnPauseResumeMoshEvent {
    }

    private final String host;
    private final String port;
    private final ConnectionLogger logger = new ConnectionLogger();

    /** host and port of the started mosh-server; key is its session key. */
    public MoshClientSessionTransport(String host, String port, String key) {
        super(TransportType.Mosh);
        this.host = host;
        this.port = port;
    }

    @Override
    public void connect() {
        logger.error(NOT_AVAILABLE + " (" + host + ":" + port + ")");
        notifyOnFail(FAIL_CONNECT, 0, NOT_AVAILABLE);
    }

    @Override
    public void disconnect() {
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
