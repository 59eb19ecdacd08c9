package com.server.auditor.ssh.client.pincode.pattern.widget;

import collections.ListFactory;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * <p/>
 * Utilities for serializing and hashing {@link LockPatternView} patterns.
 */
public abstract class PatternUtils {
    /**
     * <p/>
     * Generate an SHA-1 hash for the pattern.
     *
     * @return the hash of the pattern as a lowercase hex string, or an empty string on failure.
     */
    public static String hash(List<LockPatternView.Cell> pattern) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] data = patternToString(pattern).getBytes("UTF-8");
            digest.update(data);
            byte[] hash = digest.digest();
            BigInteger bi = new BigInteger(1, hash);
            return String.format((java.util.Locale) null, "%0" + (hash.length << 1) + "x", bi).toLowerCase();
        }
        catch (NoSuchAlgorithmException | UnsupportedEncodingException nsae) {
            // Should never happen
        }
        return "";
    }

    /**
     * <p/>
     * Serialize a pattern.
     *
     * @param pattern The pattern.
     * @return The pattern in string form.
     */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        final int patternSize = pattern.size();

        byte[] res = new byte[patternSize];
        for (int i = 0; i < patternSize; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            res[i] = (byte) (cell.row * 3 + cell.column);
        }
        try {
            return new String(res, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            // ignored, never happen
            return "";
        }
    }

    /**
     * <p/>
     * Deserialize a pattern.
     *
     * @param string The pattern serialized with {@link #patternToString}
     * @return The pattern.
     */
    public static List<LockPatternView.Cell> stringToPattern(String string) {
        List<LockPatternView.Cell> result = ListFactory.newArrayList();

        try {
            final byte[] bytes = string.getBytes("UTF-8");
            for (int i = 0; i < bytes.length; i++) {
                byte b = bytes[i];
                result.add(LockPatternView.Cell.of(b / 3, b % 3));
            }
        }
        catch (UnsupportedEncodingException e) {
            // ignored, never happen
        }
        return result;
    }
}
