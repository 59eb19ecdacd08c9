package wf;

import java.util.Arrays;

/**
 * Turns entered secret text into a mask of the same length, so a field can keep showing that
 * something was typed without keeping the text.
 */
public final class PasswordMasker {
    private static final char MASK = '•';

    private PasswordMasker() {
    }

    public static String mask(int length) {
        char[] chars = new char[length];
        Arrays.fill(chars, MASK);
        return new String(chars);
    }
}
