// Stand-in for the terminal library's port-forwarding transport: an SSH session (Apache MINA sshd)
// that holds one local, remote or dynamic (SOCKS) forwarding open until it is disconnected.
package com.valmenex.termius.libtermius.wrappers;

import com.valmenex.terminal.transport.common.base.BaseTransport;
import com.valmenex.terminal.transport.ssh.SshConnector;
import com.valmenex.terminal.transport.ssh.SshTarget;

import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.util.net.SshdSocketAddress;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class PortForwardingSessionTransport extends BaseTransport {

    public enum Kind {
        Local,
        Remote,
        Dynamic
    }

    private final SshTarget target;
    private final Kind kind;
    private final String bindAddress;
    private final int bindPortWanted;
    private final String destinationHost;
    private final int destinationPort;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "port-forwarding");
        thread.setDaemon(true);
        return thread;
    });
    private final AtomicBoolean disconnectReported = new AtomicBoolean();
    private volatile ConnectionLogger logger = new ConnectionLogger();
    private volatile ClientSession session;
    private volatile int bindPort;

    public PortForwardingSessionTransport(SshTarget target, Kind kind, String bindAddress, int bindPort,
                                          String destinationHost, int destinationPort) {
        this.target = target;
        this.kind = kind;
        this.bindAddress = bindAddress;
        this.bindPortWanted = bindPort;
        this.destinationHost = destinationHost;
        this.destinationPort = destinationPort;
    }

    /** The port the forwarding listens on once connected (chosen by the system when 0 was asked). */
    public int getBindPort() {
        return bindPort;
    }

    @Override
    public void connect() {
        disconnectReported.set(false);
        executor.execute(() -> {
            ConnectionLogger log = logger;
            ClientSession opened = null;
            try {
                opened = SshConnector.open(target, log);
                SshdSocketAddress local = new SshdSocketAddress(bindAddress, bindPortWanted);
                SshdSocketAddress bound;
                switch (kind) {
                    case Remote:
                        bound = opened.startRemotePortForwarding(local, new SshdSocketAddress(destinationHost, destinationPort));
                        break;
                    case Dynamic:
                        bound = opened.startDynamicPortForwarding(local);
                        break;
                    default:
                        bound = opened.startLocalPortForwarding(local, new SshdSocketAddress(destinationHost, destinationPort));
                        break;
                }
                bindPort = bound.getPort();
                log.info("Forwarding " + kind + " " + bound.getHostName() + ":" + bindPort
                        + (kind == Kind.Dynamic ? "" : " to " + destinationHost + ":" + destinationPort));
                session = opened;
                opened.addCloseFutureListener(future -> reportDisconnect());
                notifyOnConnected();
            } catch (Exception e) {
                log.error(String.valueOf(e.getMessage()));
                if (opened != null) {
                    opened.close(true);
                }
                notifyOnFail(opened == null ? FAIL_CONNECT : FAIL_CHANNEL, 0, String.valueOf(e.getMessage()));
            }
        });
    }

    @Override
    public void disconnect() {
        ClientSession current = session;
        session = null;
        if (current != null) {
            current.close(false);
        }
    }

    @Override
    public void dispose() {
        disconnect();
        executor.shutdown();
    }

    @Override
    public boolean isConnected() {
        ClientSession current = session;
        return current != null && current.isOpen();
    }

    @Override
    public ConnectionLogger getLogger() {
        return logger;
    }

    @Override
    public void useLogger(ConnectionLogger logger) {
        this.logger = logger;
    }

    private void reportDisconnect() {
        session = null;
        if (disconnectReported.compareAndSet(false, true)) {
            logger.info("Disconnected");
            notifyOnDisconnected();
        }
    }
}
