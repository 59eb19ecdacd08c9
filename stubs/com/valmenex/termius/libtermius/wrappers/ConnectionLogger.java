// Stand-in for the terminal library's connection log: the steps and errors of one connection, in
// the order they happened.
package com.valmenex.termius.libtermius.wrappers;

import java.util.ArrayList;
import java.util.List;

public class ConnectionLogger {

    public static final class Entry {
        private final long time;
        private final boolean error;
        private final String message;

        Entry(long time, boolean error, String message) {
            this.time = time;
            this.error = error;
            this.message = message;
        }

        public long getTime() {
            return time;
        }

        public boolean isError() {
            return error;
        }

        public String getMessage() {
            return message;
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    public synchronized void info(String message) {
        entries.add(new Entry(System.currentTimeMillis(), false, message));
    }

    public synchronized void error(String message) {
        entries.add(new Entry(System.currentTimeMillis(), true, message));
    }

    /** A copy of the entries so far. */
    public synchronized List<Entry> getLogs() {
        return new ArrayList<>(entries);
    }

    /** The latest entry, or null when nothing was logged. */
    public synchronized Entry getLastEntry() {
        return entries.isEmpty() ? null : entries.get(entries.size() - 1);
    }
}
