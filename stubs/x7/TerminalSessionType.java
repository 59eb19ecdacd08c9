// Stand-in for the terminal library's terminal emulation types (obfuscated package x7).
package x7;

import java.util.Locale;

public enum TerminalSessionType {
    Xterm("xterm"),
    Xterm256Color("xterm-256color"),
    Vt100("vt100"),
    Vt220("vt220"),
    Linux("linux");

    private final String termName;

    TerminalSessionType(String termName) {
        this.termName = termName;
    }

    /** The TERM name sent to the server. */
    public String getTermName() {
        return termName;
    }

    /** The type with this TERM name; xterm for an unknown or missing name. */
    public static TerminalSessionType fromString(String value) {
        if (value != null) {
            String name = value.trim().toLowerCase(Locale.ROOT);
            for (TerminalSessionType type : values()) {
                if (type.termName.equals(name)) {
                    return type;
                }
            }
        }
        return Xterm;
    }
}
