/*
 * Holds one mutable TerminalState and exposes its rows, columns, cursor row, scroll top and mode
 * flags through TerminalStates accessors. Every getter and setter reads or writes that single
 * state object, and getState hands out the same instance. Changes made through either path are
 * therefore seen by both. Equality, hashing and the text form all come straight from the state.
 */
package app.terminal2;

import emulation.TerminalState;
import emulation.TerminalStates;

public final class TerminalSettings {

    /**
     * Created with the settings object and never replaced; reset clears it in place rather than
     * swapping in a new one.
     */
    private final TerminalState state = new TerminalState();

    public TerminalSettings() {
        // The fresh state is reset at once, so a new settings object starts from whatever
        // TerminalState.reset sets.
        reset();
    }

    public int getRows() {
        return TerminalStates.getRows(state);
    }

    /**
     * Cursor row and scroll top are boxed Integer rather than int, so unboxing a null result would
     * throw.
     */
    public Integer getCursorY() {
        return TerminalStates.getCursorY(state);
    }

    /**
     * Returns the live state, not a copy, so writes through it change this object's equality and
     * hash code.
     */
    public TerminalState getState() {
        return state;
    }

    public int getColumns() {
        return TerminalStates.getColumns(state);
    }

    public Integer getScrollTop() {
        return TerminalStates.getScrollTop(state);
    }

    /**
     * Equality depends only on the wrapped state; hashCode is overridden to match.
     */
    @Override
    public int hashCode() {
        return state.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null, so equals(null) returns false without reaching the state
        // comparison.
        if (!(obj instanceof TerminalSettings)) {
            return false;
        }
        TerminalSettings other = (TerminalSettings) obj;
        return this.state.equals(other.state);
    }

    public boolean isWrapping() {
        return TerminalStates.isWrapping(state);
    }

    public boolean isInsertMode() {
        return TerminalStates.isInsertMode(state);
    }

    public boolean isOriginMode() {
        return TerminalStates.isOriginMode(state);
    }


    public boolean isAutoWrap() {
        return TerminalStates.isAutoWrap(state);
    }

    public void reset() {
        this.state.reset();
    }

    public void setRows(int i) {
        TerminalStates.setRows(state, i);
    }

    public void setCursorY(Integer num) {
        TerminalStates.setCursorY(state, num);
    }

    public void setInsertMode(boolean z) {
        TerminalStates.setInsertMode(state, z);
    }

    public void setColumns(int i) {
        TerminalStates.setColumns(state, i);
    }

    public void setScrollTop(Integer num) {
        TerminalStates.setScrollTop(state, num);
    }

    public void setOriginMode(boolean z) {
        TerminalStates.setOriginMode(state, z);
    }

    public void setAutoWrap(boolean z) {
        TerminalStates.setAutoWrap(state, z);
    }

    public void setWrapping(boolean z) {
        TerminalStates.setWrapping(state, z);
    }

    @Override
    public String toString() {
        return state.toString();
    }
}
