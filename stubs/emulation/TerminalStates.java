// Stand-in for the terminal library's accessors of an emulator state (renamed package emulation).
package emulation;

public final class TerminalStates {
    private TerminalStates() {
    }

    public static int getRows(TerminalState state) {
        return state.rows;
    }

    public static void setRows(TerminalState state, int rows) {
        state.rows = rows;
    }

    public static int getColumns(TerminalState state) {
        return state.columns;
    }

    public static void setColumns(TerminalState state, int columns) {
        state.columns = columns;
    }

    public static Integer getCursorY(TerminalState state) {
        return state.cursorY;
    }

    public static void setCursorY(TerminalState state, Integer cursorY) {
        state.cursorY = cursorY;
    }

    public static Integer getScrollTop(TerminalState state) {
        return state.scrollTop;
    }

    public static void setScrollTop(TerminalState state, Integer scrollTop) {
        state.scrollTop = scrollTop;
    }

    public static boolean isInsertMode(TerminalState state) {
        return state.insertMode;
    }

    public static void setInsertMode(TerminalState state, boolean insertMode) {
        state.insertMode = insertMode;
    }

    public static boolean isOriginMode(TerminalState state) {
        return state.originMode;
    }

    public static void setOriginMode(TerminalState state, boolean originMode) {
        state.originMode = originMode;
    }

    public static boolean isAutoWrap(TerminalState state) {
        return state.autoWrap;
    }

    public static void setAutoWrap(TerminalState state, boolean autoWrap) {
        state.autoWrap = autoWrap;
    }

    public static boolean isWrapping(TerminalState state) {
        return state.wrapping;
    }

    public static void setWrapping(TerminalState state, boolean wrapping) {
        state.wrapping = wrapping;
    }
}
