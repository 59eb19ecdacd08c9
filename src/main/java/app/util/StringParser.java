package app.util;

/**
 * Parses numbers from stored text.
 */
public final class StringParser {

    private StringParser() {
    }

    /** The number the text holds, or the fallback when it holds none. */
    public static long parseLong(String text, long fallback) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }
}
