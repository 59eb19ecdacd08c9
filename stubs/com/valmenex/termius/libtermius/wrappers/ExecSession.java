// Stand-in for the terminal library's exec session: runs one command over SSH (an Apache MINA sshd
// exec channel, with a pty when the command asks for one) and hands its output and exit status to
// the command; the server's error output goes into the connection log.
package com.valmenex.termius.libtermius.wrappers;

import com.valmenex.terminal.sessions.common.base.BaseSession;
import com.valmenex.terminal.transport.common.base.BaseTransport;
import com.valmenex.terminal.transport.ssh.SshConnector;
import com.valmenex.terminal.transport.ssh.SshTarget;
import com.valmenex.termius.libtermius.wrappers.arch.StartMoshExecCommand;

import org.apache.sshd.client.channel.ChannelExec;
import org.apache.sshd.client.channel.ClientChannelEvent;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.channel.PtyChannelConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.EnumSet;

import r7.SessionType;

public final class ExecSession extends BaseSession {

    public ExecSession(SshTarget target, StartMoshExecCommand command) {
        this(new ExecTransport(target, command));
    }

    private ExecSession(ExecTransport transport) {
        super(SessionType.Background, transport);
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
    }

    private static final class ExecTransport extends BaseTransport {
        private final SshTarget target;
        private final StartMoshExecCommand command;
        private final ConnectionLogger logger = new ConnectionLogger();
        private volatile ClientSession session;

        ExecTransport(SshTarget target, StartMoshExecCommand command) {
            this.target = target;
            this.command = command;
        }

        @Override
        public void connect() {
            Thread worker = new Thread(this::run, "exec-" + target.host);
            worker.setDaemon(true);
            worker.start();
        }

        private void run() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayOutputStream err = new ByteArrayOutputStream();
            ChannelExec channel;
            try {
                session = SshConnector.open(target, logger);
                PtyChannelConfiguration pty = command.getUsePty() ? new PtyChannelConfiguration() : null;
                channel = session.createExecChannel(command.getCommand(), pty, Collections.emptyMap());
                channel.setOut(out);
                channel.setErr(err);
                channel.open().verify(Duration.ofSeconds(30));
            } catch (IOException | RuntimeException e) {
                logger.error(String.valueOf(e.getMessage()));
                closeSession();
                notifyOnFail(FAIL_CONNECT, 0, String.valueOf(e.getMessage()));
                return;
            }
            logger.info("Running " + command.getCommand());
            notifyOnConnected();
            channel.waitFor(EnumSet.of(ClientChannelEvent.CLOSED), 0L);
            Integer exitStatus = channel.getExitStatus();
            String output = new String(out.toByteArray(), StandardCharsets.UTF_8);
            String error = new String(err.toByteArray(), StandardCharsets.UTF_8);
            if (!error.trim().isEmpty()) {
                logger.error(error.trim());
            }
            closeSession();
            // A command whose output isn't what it waited for has reported its failure already.
            if (command.onOutput(output)) {
                command.onExit(exitStatus == null ? -1 : exitStatus, output, error);
            }
            notifyOnDisconnected();
        }

        private void closeSession() {
            ClientSession opened = session;
            session = null;
            if (opened != null) {
                opened.close(false);
            }
        }

        @Override
        public void disconnect() {
            closeSession();
        }

        @Override
        public void dispose() {
            disconnect();
        }

        @Override
        public boolean isConnected() {
            ClientSession opened = session;
            return opened != null && opened.isOpen();
        }

        @Override
        public ConnectionLogger getLogger() {
            return logger;
        }
    }
}
