// Stand-in for the terminal library's telnet transport, on Apache Commons Net's TelnetClient:
// terminal type and window size negotiation, and a login that answers the server's login and
// password prompts with the options' username and password.
package com.valmenex.terminal.transport.telnet;

import com.valmenex.terminal.transport.common.base.TransportBase;
import com.valmenex.termius.libtermius.wrappers.ConnectionLogger;
import com.valmenex.termius.libtermius.wrappers.options.TelnetOptions;

import org.apache.commons.net.telnet.EchoOptionHandler;
import org.apache.commons.net.telnet.SuppressGAOptionHandler;
import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TelnetOption;
import org.apache.commons.net.telnet.TerminalTypeOptionHandler;
import org.apache.commons.net.telnet.WindowSizeOptionHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import x7.OSType;
import x7.TerminalSessionType;
import x7.TransportType;

public final class TelnetSessionTransport extends TransportBase {
    private final TelnetOptions options;
    private final ConnectionLogger logger = new ConnectionLogger();
    private volatile TelnetClient client;
    private volatile OutputStream outputStream;
    private volatile boolean userSent;
    private volatile boolean passwordSent;
    private int columns = 80;
    private int rows = 24;

    public TelnetSessionTransport(TelnetOptions options) {
        super(TransportType.Telnet);
        this.options = options;
    }

    @Override
    public void connect() {
        Thread reader = new Thread(this::run, "telnet-" + options.getHost());
        reader.setDaemon(true);
        reader.start();
    }

    private void run() {
        TelnetClient telnet = new TelnetClient(getTerminalSessionType().getTermName());
        try {
            telnet.addOptionHandler(new TerminalTypeOptionHandler(getTerminalSessionType().getTermName(), false, false, true, false));
            telnet.addOptionHandler(new EchoOptionHandler(false, false, false, true));
            telnet.addOptionHandler(new SuppressGAOptionHandler(true, true, true, true));
            telnet.addOptionHandler(new WindowSizeOptionHandler(columns, rows, true, false, true, false));
            logger.info("Connecting to " + options.getHost() + ":" + options.getPort());
            telnet.connect(options.getHost(), options.getPort());
        } catch (Exception e) {
            logger.error(String.valueOf(e.getMessage()));
            notifyOnFail(FAIL_CONNECT, 0, String.valueOf(e.getMessage()));
            return;
        }
        client = telnet;
        logger.info("Connected");
        notifyOnConnected();
        byte[] buffer = new byte[8192];
        StringBuilder recent = new StringBuilder();
        try {
            InputStream input = telnet.getInputStream();
            int count;
            while ((count = input.read(buffer)) >= 0) {
                OutputStream out = outputStream;
                if (out != null) {
                    out.write(buffer, 0, count);
                    out.flush();
                }
                answerLogin(recent, new String(buffer, 0, count, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            logger.info("Connection closed: " + e.getMessage());
        }
        client = null;
        notifyOnDisconnected();
    }

    /** Sends the username and password once each, when the server asks for them. */
    private void answerLogin(StringBuilder recent, String text) throws IOException {
        if (passwordSent || (options.getUsername() == null && options.getPassword() == null)) {
            return;
        }
        recent.append(text.toLowerCase(Locale.ROOT));
        String seen = recent.toString().trim();
        if (!userSent && options.getUsername() != null && (seen.endsWith("login:") || seen.endsWith("username:"))) {
            userSent = true;
            recent.setLength(0);
            send(options.getUsername() + "\r\n");
        } else if (options.getPassword() != null && seen.endsWith("password:")) {
            passwordSent = true;
            recent.setLength(0);
            send(options.getPassword() + "\r\n");
        } else if (recent.length() > 1024) {
            recent.delete(0, recent.length() - 64);
        }
    }

    private void send(String text) throws IOException {
        write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void disconnect() {
        TelnetClient telnet = client;
        if (telnet != null) {
            try {
                telnet.disconnect();
            } catch (IOException e) {
                logger.error(String.valueOf(e.getMessage()));
            }
        }
    }

    @Override
    public void dispose() {
        disconnect();
    }

    @Override
    public boolean isConnected() {
        TelnetClient telnet = client;
        return telnet != null && telnet.isConnected();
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
        // the type is sent when the server asks for it (TERMINAL-TYPE option)
    }

    @Override
    public boolean resizeImpl(int columns, int rows, int width, int height) {
        this.columns = columns;
        this.rows = rows;
        TelnetClient telnet = client;
        if (telnet == null || !telnet.getLocalOptionState(TelnetOption.WINDOW_SIZE)) {
            return false;
        }
        try {
            telnet.sendSubnegotiation(new int[]{TelnetOption.WINDOW_SIZE,
                    (columns >> 8) & 0xff, columns & 0xff, (rows >> 8) & 0xff, rows & 0xff});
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
        TelnetClient telnet = client;
        if (telnet == null || bytes == null) {
            return;
        }
        try {
            OutputStream out = telnet.getOutputStream();
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            logger.error(String.valueOf(e.getMessage()));
        }
    }
}
