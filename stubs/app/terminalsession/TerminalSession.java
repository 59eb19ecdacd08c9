// Stand-in for the terminal library's terminal session: an interactive session over a terminal
// transport (SSH shell, Telnet, local ...), whose remote output goes into a TerminalEmulator
// stand-in and whose initial command is sent once the transport is connected.
package app.terminalsession;

import com.valmenex.terminal.sessions.common.base.BaseSession;
import com.valmenex.terminal.transport.common.base.BaseTransport;
import com.valmenex.terminal.transport.common.base.TransportBase;

import java.nio.charset.StandardCharsets;

import r7.SessionType;

public class TerminalSession extends BaseSession {
    private final TransportBase transport;
    private final TerminalEmulator emulator;

    public TerminalSession(int columns, int rows, int pixelWidth, int fontSize, TransportBase transport,
                           String initialCommand) {
        super(SessionType.Terminal, transport);
        this.transport = transport;
        this.emulator = new TerminalEmulator(columns, rows);
        transport.setOutputStream(emulator.input());
        transport.setOnSessionTransportStateChanged(new BaseTransport.TransportStateListener() {
            @Override
            public void onFail(int transportId, int detailMessageId, String messageSpecifics) {
                notifyFailed(transportId, detailMessageId, messageSpecifics);
            }

            @Override
            public void onConnected() {
                if (initialCommand != null && !initialCommand.isEmpty()) {
                    write(initialCommand + "\n");
                }
                notifyOnConnect();
            }

            @Override
            public void onDisconnected() {
                notifyOnDisconnect();
            }
        });
        transport.setMetadataListener(this::notifyOnMetadataUpdate);
    }

    public TerminalEmulator getEmulator() {
        return emulator;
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
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        emulator.onWritten(bytes);
        transport.write(bytes);
    }

    /** The connect state is reported by the transport listener. */
    @Override
    protected void onConnectProcessingSuccessful() {
    }
}
