// Stand-in for the terminal library's emulator state (renamed package emulation): the size, the
// cursor row, the scroll-region top and the modes of an emulator, which a session can restore.
package emulation;

import java.util.Objects;

public final class TerminalState {
    int rows;
    int columns;
    Integer cursorY;
    Integer scrollTop;
    boolean insertMode;
    boolean originMode;
    boolean autoWrap;
    boolean wrapping;

    /** No size (0 x 0: the session's own stays), no cursor or scroll position, auto-wrap on. */
    public void reset() {
        rows = 0;
        columns = 0;
        cursorY = null;
        scrollTop = null;
        insertMode = false;
        originMode = false;
        autoWrap = true;
        wrapping = false;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TerminalState)) {
            return false;
        }
        TerminalState other = (TerminalState) obj;
        return rows == other.rows && columns == other.columns && Objects.equals(cursorY, other.cursorY)
                && Objects.equals(scrollTop, other.scrollTop) && insertMode == other.insertMode
                && originMode == other.originMode && autoWrap == other.autoWrap && wrapping == other.wrapping;
    }

    @Override
    public int hashCode() {
        return Objects.hash(rows, columns, cursorY, scrollTop, insertMode, originMode, autoWrap, wrapping);
    }

    @Override
    public String toString() {
        return "TerminalState(rows=" + rows + ", columns=" + columns + ", cursorY=" + cursorY + ", scrollTop="
                + scrollTop + ", insertMode=" + insertMode + ", originMode=" + originMode + ", autoWrap="
                + autoWrap + ", wrapping=" + wrapping + ")";
    }
}
