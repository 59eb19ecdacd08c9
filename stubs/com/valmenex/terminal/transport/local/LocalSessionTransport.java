// Stand-in for the terminal library's local shell transport: the shell runs as a child process
// (java.lang.ProcessBuilder) with its output merged into one stream. There is no pseudo-terminal,
// so the shell can't be resized and runs without job control.
package com.valmenex.terminal.transport.local;

import com.valmenex.terminal.transport.common.base.TransportBase;
import com.valmenex.termius.libtermius.wrappers.ConnectionLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import x7.OSType;
import x7.TerminalSessionType;
import x7.TransportType;

public final class LocalSessionTransport extends TransportBase {
    private final String shellPath;
    private final ConnectionLogger logger = new ConnectionLogger();
    private volatile Process process;
    private volatile OutputStream outputStream;

    public LocalSessionTransport(String shellPath) {
        super(TransportType.Local);
        this.shellPath = shellPath;
    }

    @Override
    public void connect() {
        Thread reader = new Thread(this::run, "local-shell");
        reader.setDaemon(true);
        reader.start();
    }

    private void run() {
        Process started;
        try {
            ProcessBuilder builder = new ProcessBuilder(shellPath).redirectErrorStream(true);
            builder.environment().put("TERM", getTerminalSessionType().getTermName());
            started = builder.start();
        } catch (IOException e) {
            logger.error(String.valueOf(e.getMessage()));
            notifyOnFail(FAIL_CONNECT, 0, String.valueOf(e.getMessage()));
            return;
        }
        process = started;
        logger.info("Started " + shellPath);
        notifyOnConnected();
        byte[] buffer = new byte[8192];
        try (InputStream input = started.getInputStream()) {
            int count;
            while ((count = input.read(buffer)) >= 0) {
                OutputStream out = outputStream;
                if (out != null) {
                    out.write(buffer, 0, count);
                    out.flush();
                }
            }
        } catch (IOException e) {
            logger.info("Shell closed: " + e.getMessage());
        }
        process = null;
        notifyOnDisconnected();
    }

    @Override
    public void disconnect() {
        Process current = process;
        if (current != null) {
            current.destroy();
        }
    }

    @Override
    public void dispose() {
        disconnect();
    }

    @Override
    public boolean isConnected() {
        Process current = process;
        return current != null && current.isAlive();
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
        return OSType.Android;
    }

    @Override
    public String getShellType() {
        return shellPath.substring(shellPath.lastIndexOf('/') + 1);
    }

    @Override
    public void onTerminalSessionTypeUpdate(TerminalSessionType sessionType) {
        // TERM is set when the shell starts
    }

    @Override
    public boolean resizeImpl(int columns, int rows, int width, int height) {
        return false;
    }

    @Override
    public void setOutputStream(OutputStream stream) {
        outputStream = stream;
    }

    @Override
    public synchronized void write(byte[] bytes) {
        Process current = process;
        if (current == null || bytes == null) {
            return;
        }
        try {
            OutputStream in = current.getOutputStream();
            in.write(bytes);
            in.flush();
        } catch (IOException e) {
            logger.error(String.valueOf(e.getMessage()));
        }
    }
}
