// Stand-in for the terminal library's terminal session: an interactive session over a terminal
// transport (SSH shell, Telnet, local ...), whose remote output goes into a TerminalEmulator
// stand-in; what is typed is sent in the session's charset.
package app.terminalsession;

import com.server.auditor.ssh.client.models.ActiveConnection;
import com.valmenex.terminal.sessions.common.base.BaseSession;
import com.valmenex.terminal.transport.common.base.BaseTransport;
import com.valmenex.terminal.transport.common.base.TransportBase;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

import r7.SessionType;
import x7.OSType;

public class TerminalSession extends BaseSession {
    private final TransportBase transport;
    private final TerminalEmulator emulator;
    private volatile ActiveConnection activeConnection;
    private final SessionLogger sessionLogger;
    private volatile boolean paused;
    private final Charset charset;

    public TerminalSession(int columns, int rows, int pixelWidth, int fontSize, TransportBase transport,
                           String charset) {
        super(SessionType.Terminal, transport);
        this.transport = transport;
        this.charset = charsetOf(charset);
        this.emulator = new TerminalEmulator(columns, rows);
        this.sessionLogger = new SessionLogger(emulator);
        transport.setOutputStream(emulator.input());
        transport.setOnSessionTransportStateChanged(new BaseTransport.TransportStateListener() {
            @Override
            public void onFail(int transportId, int detailMessageId, String messageSpecifics) {
                notifyFailed(transportId, detailMessageId, messageSpecifics);
            }

            @Override
            public void onConnected() {
                notifyOnConnect();
            }

            @Override
            public void onDisconnected() {
                notifyOnDisconnect();
            }
        });
        transport.setMetadataListener(this::notifyOnMetadataUpdate);
    }

    /** The named charset; UTF-8 when the name is missing or unknown. */
    private static Charset charsetOf(String name) {
        try {
            return name != null && Charset.isSupported(name) ? Charset.forName(name) : StandardCharsets.UTF_8;
        } catch (IllegalArgumentException e) {
            return StandardCharsets.UTF_8;
        }
    }

    /** The session itself: it is the base session of its transport. */
    public BaseSession getBaseSession() {
        return this;
    }

    /** The connection the session was opened for, with its state; null until one is set. */
    public ActiveConnection getActiveConnection() {
        return activeConnection;
    }

    public void setActiveConnection(ActiveConnection connection) {
        activeConnection = connection;
    }

    public TerminalEmulator getEmulator() {
        return emulator;
    }

    /** The same emulator as getEmulator. */
    public TerminalEmulator getTerminalEmulator() {
        return emulator;
    }

    /** The remote OS the transport found out. */
    public OSType getOsType() {
        return transport.getOSType();
    }

    /** The commands the transport read from the remote shell's history. */
    public List<?> getHistoryCommands() {
        return transport.getHistoryCommands();
    }

    /** Metadata updates are reported as they come; there is no pending flag to clear. */
    public void clearMetadataUpdate() {
    }

    /** Whether the session's remote side is paused (a Mosh session whose network is away). */
    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** The same emulator as getEmulator. */
    public TerminalEmulator getTerminal() {
        return emulator;
    }

    /** Scrolls the view back by the given number of rows. */
    public void applyOffset(int rows) {
        emulator.setOffset(rows);
    }

    /** Sends text typed in the terminal to the remote side. */
    public void write(String text) {
        byte[] bytes = text.getBytes(charset);
        emulator.onWritten(bytes);
        transport.write(bytes);
    }

    /** The connection the session was opened for; null until one is set. */
    public ActiveConnection getConnection() {
        return activeConnection;
    }

    /** The session's log: the remote output recorded so far. */
    public SessionLogger getSessionLogger() {
        return sessionLogger;
    }

    /** The record of a session's output. */
    public static final class SessionLogger {
        private final TerminalEmulator emulator;

        SessionLogger(TerminalEmulator emulator) {
            this.emulator = emulator;
        }

        /** The bytes recorded so far. */
        public double getLogSize() {
            return emulator.getText().getBytes(StandardCharsets.UTF_8).length;
        }
    }

    /** The connect state is reported by the transport listener. */
    @Override
    protected void onConnectProcessingSuccessful() {
    }
}
