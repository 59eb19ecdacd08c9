package app.suggestions.model;

import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * One entry of a suggestion list: the text shown (and typed when picked), the connection it opens
 * if it stands for a known host, and what it was found from (a discovered service, for example).
 */
public class Suggestion {

    private final CharSequence text;
    private final Connection connection;
    private final Object info;

    public Suggestion(CharSequence text, Connection connection) {
        this(text, connection, null);
    }

    public Suggestion(CharSequence text, Connection connection, Object info) {
        this.text = text;
        this.connection = connection;
        this.info = info;
    }

    public CharSequence getText() {
        return text;
    }

    /** The connection to open at once, or null when the text only fills the input. */
    public Connection getConnection() {
        return connection;
    }

    public Object getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return text == null ? "" : text.toString();
    }
}
