// Stand-in for the terminal library's pseudo-terminal request: terminal type and size.
package com.valmenex.termius.libtermius;

public final class PtyOptions {
    private final String terminalType;
    private final int columns;
    private final int rows;

    public PtyOptions(String terminalType, int columns, int rows) {
        this.terminalType = terminalType;
        this.columns = columns;
        this.rows = rows;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }
}
