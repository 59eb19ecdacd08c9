// Stand-in for the terminal library's log formatting: connection log entries as text.
package com.valmenex.termius.libtermius.wrappers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class LoggingUtils {
    private LoggingUtils() {
    }

    public static final class Formatting {
        private Formatting() {
        }

        /** One line per entry, oldest first. */
        public static String formatEntries(List<ConnectionLogger.Entry> entries) {
            StringBuilder text = new StringBuilder();
            for (ConnectionLogger.Entry entry : entries) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(formatEntry(entry));
            }
            return text.toString();
        }

        /** "HH:mm:ss message", with "Error: " before an error's message; "" for no entry. */
        public static String formatEntry(ConnectionLogger.Entry entry) {
            if (entry == null) {
                return "";
            }
            String time = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date(entry.getTime()));
            return time + " " + (entry.isError() ? "Error: " : "") + entry.getMessage();
        }
    }
}
