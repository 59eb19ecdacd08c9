// Stand-in for the terminal library's native terminal emulator (no served package has one): a
// plain text buffer of what the session receives from the remote side and of what is written to
// it, with the session's size and colour scheme. It does no escape-sequence parsing or rendering.
package app.terminalsession;

import app.terminal2.TerminalColorScheme;
import app.terminal2.TerminalSettings;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class TerminalEmulator {
    private volatile int columns;
    private volatile int rows;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private volatile TerminalColorScheme colorScheme;
    private volatile int offset;
    private volatile Runnable updateListener;

    TerminalEmulator(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    /** Takes the size of a saved emulator state; a state without a size keeps the current one. */
    public void applySettings(TerminalSettings settings) {
        if (settings.getColumns() > 0 && settings.getRows() > 0) {
            columns = settings.getColumns();
            rows = settings.getRows();
        }
    }

    public void setColorScheme(TerminalColorScheme scheme) {
        colorScheme = scheme;
    }

    public TerminalColorScheme getColorScheme() {
        return colorScheme;
    }

    /** Rows the view is scrolled back from the bottom. */
    public int getOffset() {
        return offset;
    }

    void setOffset(int rowsBack) {
        offset = rowsBack;
    }

    /** Told each time output from the remote side arrives (on the transport's thread). */
    public void setUpdateListener(Runnable listener) {
        updateListener = listener;
    }

    private void onReceived() {
        Runnable listener = updateListener;
        if (listener != null) {
            listener.run();
        }
    }

    /** Everything received from the remote side so far, as UTF-8 text. */
    public String getText() {
        synchronized (received) {
            return new String(received.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Everything written to the remote side so far, as UTF-8 text. */
    public String getWrittenText() {
        synchronized (written) {
            return new String(written.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    void onWritten(byte[] bytes) {
        synchronized (written) {
            written.write(bytes, 0, bytes.length);
        }
    }

    /** The stream the transport writes remote output into. */
    OutputStream input() {
        return new OutputStream() {
            @Override
            public void write(int b) {
                synchronized (received) {
                    received.write(b);
                }
                onReceived();
            }

            @Override
            public void write(byte[] b, int off, int len) {
                synchronized (received) {
                    received.write(b, off, len);
                }
                onReceived();
            }
        };
    }
}
