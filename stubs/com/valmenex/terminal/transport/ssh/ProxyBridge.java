// Stand-in for the terminal library's proxy support: sshd connects to a one-connection loopback
// listener whose socket is carried through the SOCKS (java.net.Proxy) or HTTP CONNECT proxy.
package com.valmenex.terminal.transport.ssh;

import com.valmenex.termius.libtermius.ProxyOptions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class ProxyBridge {
    private ProxyBridge() {
    }

    /** The loopback port that leads to the target through its proxy. */
    static int open(SshTarget target) throws IOException {
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try (ServerSocket server = listener; Socket local = server.accept(); Socket remote = connect(target)) {
                Thread back = pump(remote.getInputStream(), local.getOutputStream());
                pump(local.getInputStream(), remote.getOutputStream()).join();
                back.join();
            } catch (IOException | InterruptedException ignored) {
                // the SSH session sees the closed socket
            }
        }, "proxy-bridge");
        thread.setDaemon(true);
        thread.start();
        return listener.getLocalPort();
    }

    private static Socket connect(SshTarget target) throws IOException {
        ProxyOptions proxy = target.proxy;
        int proxyPort = proxy.getPort() == null ? (proxy.getType() == 1 ? 8080 : 1080) : proxy.getPort();
        if (proxy.getType() != 1) {
            Socket socket = new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(proxy.getHost(), proxyPort)));
            socket.connect(InetSocketAddress.createUnresolved(target.host, target.port));
            return socket;
        }
        Socket socket = new Socket(proxy.getHost(), proxyPort);
        String address = target.host + ":" + target.port;
        StringBuilder request = new StringBuilder("CONNECT " + address + " HTTP/1.1\r\nHost: " + address + "\r\n");
        if (proxy.getUsername() != null && !proxy.getUsername().isEmpty()) {
            String credentials = proxy.getUsername() + ":" + (proxy.getPassword() == null ? "" : proxy.getPassword());
            request.append("Proxy-Authorization: Basic ")
                    .append(Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8))).append("\r\n");
        }
        request.append("\r\n");
        socket.getOutputStream().write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
        socket.getOutputStream().flush();
        String status = readLine(socket.getInputStream());
        if (!status.matches("HTTP/1\\.[01] 2\\d\\d.*")) {
            socket.close();
            throw new IOException("The proxy refused: " + status);
        }
        while (!readLine(socket.getInputStream()).isEmpty()) {
            // skip the response headers
        }
        return socket;
    }

    private static String readLine(InputStream input) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = input.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static Thread pump(InputStream from, OutputStream to) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[8192];
            try {
                int count;
                while ((count = from.read(buffer)) >= 0) {
                    to.write(buffer, 0, count);
                    to.flush();
                }
            } catch (IOException ignored) {
                // one side closed
            }
            try {
                to.close();
            } catch (IOException ignored) {
                // already closed
            }
        }, "proxy-pump");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
