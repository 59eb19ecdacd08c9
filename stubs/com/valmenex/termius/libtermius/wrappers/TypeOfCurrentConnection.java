// Stand-in for the terminal library's kind of connection that the new-connection flow restarts.
package com.valmenex.termius.libtermius.wrappers;

public abstract class TypeOfCurrentConnection {
    private TypeOfCurrentConnection() {
    }

    public static final class TerminalConnection extends TypeOfCurrentConnection {
    }

    public static final class PortForwardingConnection extends TypeOfCurrentConnection {
    }

    public static final class SftpConnection extends TypeOfCurrentConnection {
    }
}
