// Stand-in for the terminal library's SSH shell transport: a shell channel with a pty on an Apache
// MINA sshd session, with environment variables, window-size changes and agent forwarding.
package com.valmenex.terminal.transport.ssh;

import com.valmenex.terminal.transport.common.base.TransportBase;
import com.valmenex.termius.libtermius.PtyOptions;
import com.valmenex.termius.libtermius.wrappers.ConnectionLogger;
import com.valmenex.termius.libtermius.wrappers.options.AgentOptions;

import org.apache.sshd.client.channel.ChannelShell;
import org.apache.sshd.client.channel.ClientChannelEvent;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.channel.PtyChannelConfiguration;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import x7.OSType;
import x7.TerminalSessionType;
import x7.TransportType;

public final class SshShellTransport extends TransportBase {
    private final SshTarget target;
    private final PtyOptions ptyOptions;
    private final Map<String, String> environment;
    private final AgentOptions agentOptions;
    private final boolean canGetOsType;
    private volatile ConnectionLogger logger = new ConnectionLogger();
    private volatile ClientSession session;
    private volatile ChannelShell channel;
    private volatile OutputStream outputStream;
    private volatile OSType osType = OSType.Unknown;

    public SshShellTransport(SshTarget target, PtyOptions ptyOptions, Map<String, String> environment,
                             AgentOptions agentOptions, boolean canGetOsType) {
        super(TransportType.SSH);
        this.target = target;
        this.ptyOptions = ptyOptions;
        this.environment = environment == null ? Collections.emptyMap() : new HashMap<>(environment);
        this.agentOptions = agentOptions;
        this.canGetOsType = canGetOsType;
    }

    @Override
    public void connect() {
        Thread worker = new Thread(this::run, "ssh-" + target.host);
        worker.setDaemon(true);
        worker.start();
    }

    private void run() {
        ConnectionLogger log = logger;
        ChannelShell shell;
        try {
            session = SshConnector.open(target, log);
            if (canGetOsType) {
                osType = osTypeOf(session.getServerVersion());
            }
            PtyChannelConfiguration pty = new PtyChannelConfiguration();
            pty.setPtyType(ptyOptions == null ? getTerminalSessionType().getTermName() : ptyOptions.getTerminalType());
            if (ptyOptions != null) {
                pty.setPtyColumns(ptyOptions.getColumns());
                pty.setPtyLines(ptyOptions.getRows());
            }
            shell = session.createShellChannel(pty, environment);
            if (agentOptions != null && agentOptions.getUseAgentForwarding()) {
                agentOptions.onComplete(true);
                SshConnector.offerAgentKeys(agentOptions.getAgentStorage());
                shell.setAgentForwarding(true);
            }
            shell.setOut(new RemoteOutput());
            shell.setErr(new RemoteOutput());
            shell.open().verify(java.time.Duration.ofSeconds(30));
        } catch (IOException | RuntimeException e) {
            log.error(String.valueOf(e.getMessage()));
            ClientSession opened = session;
            if (opened != null) {
                opened.close(true);
            }
            notifyOnFail(session == null ? FAIL_CONNECT : FAIL_CHANNEL, 0, String.valueOf(e.getMessage()));
            session = null;
            return;
        }
        channel = shell;
        log.info("Shell opened");
        notifyOnConnected();
        notifyOnMetadata();
        shell.waitFor(EnumSet.of(ClientChannelEvent.CLOSED), 0L);
        channel = null;
        ClientSession opened = session;
        session = null;
        if (opened != null) {
            opened.close(false);
        }
        log.info("Disconnected");
        notifyOnDisconnected();
    }

    private static OSType osTypeOf(String serverVersion) {
        String version = serverVersion == null ? "" : serverVersion.toLowerCase(Locale.ROOT);
        if (version.contains("ubuntu") || version.contains("debian") || version.contains("raspbian")) {
            return OSType.Linux;
        } else if (version.contains("freebsd")) {
            return OSType.FreeBSD;
        } else if (version.contains("windows")) {
            return OSType.Windows;
        }
        return OSType.Unknown;
    }

    @Override
    public void disconnect() {
        ChannelShell shell = channel;
        ClientSession opened = session;
        if (shell != null) {
            shell.close(false);
        } else if (opened != null) {
            opened.close(false);
        }
    }

    @Override
    public void dispose() {
        disconnect();
    }

    @Override
    public boolean isConnected() {
        ChannelShell shell = channel;
        return shell != null && shell.isOpen();
    }

    @Override
    public ConnectionLogger getLogger() {
        return logger;
    }

    @Override
    public void useLogger(ConnectionLogger logger) {
        this.logger = logger;
    }

    @Override
    public List<?> getHistoryCommands() {
        return new ArrayList<>();
    }

    @Override
    public OSType getOSType() {
        return osType;
    }

    @Override
    public String getShellType() {
        return "";
    }

    @Override
    public void onTerminalSessionTypeUpdate(TerminalSessionType sessionType) {
        // the pty type is sent when the channel opens
    }

    @Override
    public boolean resizeImpl(int columns, int rows, int width, int height) {
        ChannelShell shell = channel;
        if (shell == null) {
            return false;
        }
        try {
            shell.sendWindowChange(columns, rows, height, width);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void setOutputStream(OutputStream stream) {
        outputStream = stream;
    }

    @Override
    public synchronized void write(byte[] bytes) {
        ChannelShell shell = channel;
        if (shell == null || bytes == null) {
            return;
        }
        try {
            OutputStream in = shell.getInvertedIn();
            in.write(bytes);
            in.flush();
        } catch (IOException e) {
            logger.error(String.valueOf(e.getMessage()));
        }
    }

    /** Hands what the remote shell prints to the terminal's stream. */
    private final class RemoteOutput extends OutputStream {
        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            OutputStream out = outputStream;
            if (out != null) {
                out.write(b, off, len);
                out.flush();
            }
        }
    }
}
