/*
 * Lists the kinds of connection and maps free text onto them.
 */
package app.connection;

public enum ConnectionType {
    local,
    ssh,
    telnet,
    both_ssh_telnet,
    none,
    serial;

    /**
     * Matches against constant names without regard to case, so "SSH" gives ssh, while null or
     * unknown text gives none.
     */
    public static ConnectionType getConnectionType(String value) {
        for (ConnectionType entry : ConnectionType.values()) {
            if (entry.name().equalsIgnoreCase(value)) {
                return entry;
            }
        }
        return none;
    }
}
