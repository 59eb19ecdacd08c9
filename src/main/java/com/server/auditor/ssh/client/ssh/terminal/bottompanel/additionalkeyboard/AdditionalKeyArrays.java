/*
 * Names the extra keys the terminal offers and turns each name into what is written to the
 * session. The group lists fix the labels and the order of the cover keys, and getCoverKeys joins
 * them into one list. getSequence maps a name back to characters: first from the fixed table, then
 * by the Ctrl rule, and otherwise as the name's own text.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The commands of the terminal's extra keys, by group, and the characters each one sends to the
 * session.
 */
public final class AdditionalKeyArrays {

    /**
     * Arrays.asList gives fixed-size lists, so add or remove throws UnsupportedOperationException.
     * Callers that grow a list must copy it, as getCoverKeys does.
     */
    public static final List<String> ARRAY_ADDITIONAL_CONTROL = Arrays.asList("Esc", "Tab");
    public static final List<String> ARRAY_ADDITIONAL_DIFFERENT_STATE =
            Arrays.asList("Ctrl+C", "Ctrl+D", "Ctrl+Z", "Ctrl+L", "Ctrl+A", "Ctrl+E", "Ctrl+R");
    public static final List<String> ARRAY_ARROWS_KEYS = Arrays.asList("Up", "Down", "Left", "Right");
    public static final List<String> ARRAY_FN_KEYS = Arrays.asList(
            "F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8", "F9", "F10", "F11", "F12");
    public static final List<String> ARRAY_TERMINAL_INPUT_KEY = Arrays.asList("Enter", "Backspace");
    public static final List<String> ARRAY_ADDITIONAL_RELATED_KEYS =
            Arrays.asList("|", "/", "~", "-", "_", "*", "&", "$");
    public static final List<String> ARRAY_POPUP_KEYS =
            Arrays.asList("Home", "End", "PgUp", "PgDn", "Ins", "Del");
    public static final List<String> ARRAY_QA_DEBUG_CONTROL = Arrays.asList("Ctrl+\\", "Ctrl+]");

    /**
     * Filled once in the static block and only read afterwards.
     */
    private static final Map<String, String> SEQUENCES = new HashMap<>();

    static {
        SEQUENCES.put("Esc", "\u001b");
        SEQUENCES.put("Tab", "\t");
        SEQUENCES.put("Enter", "\r");
        SEQUENCES.put("Backspace", "\u007f");
        SEQUENCES.put("Up", "\u001b[A");
        SEQUENCES.put("Down", "\u001b[B");
        SEQUENCES.put("Right", "\u001b[C");
        SEQUENCES.put("Left", "\u001b[D");
        SEQUENCES.put("Home", "\u001b[H");
        SEQUENCES.put("End", "\u001b[F");
        SEQUENCES.put("PgUp", "\u001b[5~");
        SEQUENCES.put("PgDn", "\u001b[6~");
        SEQUENCES.put("Ins", "\u001b[2~");
        SEQUENCES.put("Del", "\u001b[3~");
        SEQUENCES.put("F1", "\u001bOP");
        SEQUENCES.put("F2", "\u001bOQ");
        SEQUENCES.put("F3", "\u001bOR");
        SEQUENCES.put("F4", "\u001bOS");
        SEQUENCES.put("F5", "\u001b[15~");
        SEQUENCES.put("F6", "\u001b[17~");
        SEQUENCES.put("F7", "\u001b[18~");
        SEQUENCES.put("F8", "\u001b[19~");
        SEQUENCES.put("F9", "\u001b[20~");
        SEQUENCES.put("F10", "\u001b[21~");
        SEQUENCES.put("F11", "\u001b[23~");
        SEQUENCES.put("F12", "\u001b[24~");
    }

    private AdditionalKeyArrays() {
    }

    /** The keys offered on the keyboard cover, after the stored shortcut groups. */
    public static List<String> getCoverKeys() {
        // A fresh list on each call, so callers may add to it without touching the shared group
        // lists.
        java.util.ArrayList<String> keys = new java.util.ArrayList<>();
        // This is the order of keys on the cover: control keys, Ctrl combinations, arrows, Enter
        // and Backspace, navigation keys, function keys, then symbols.
        keys.addAll(ARRAY_ADDITIONAL_CONTROL);
        keys.addAll(ARRAY_ADDITIONAL_DIFFERENT_STATE);
        keys.addAll(ARRAY_ARROWS_KEYS);
        keys.addAll(ARRAY_TERMINAL_INPUT_KEY);
        keys.addAll(ARRAY_POPUP_KEYS);
        keys.addAll(ARRAY_FN_KEYS);
        keys.addAll(ARRAY_ADDITIONAL_RELATED_KEYS);
        return keys;
    }

    /**
     * What a key sends: its escape sequence, the control character for "Ctrl+X", or else the
     * command's own text.
     */
    public static String getSequence(String command) {
        // command must not be null, because a miss in the map falls through to command.startsWith.
        String sequence = SEQUENCES.get(command);
        if (sequence != null) {
            return sequence;
        }
        // Only a single character after "Ctrl+" counts; a longer name such as "Ctrl+Alt" is sent
        // as its literal text.
        if (command.startsWith("Ctrl+") && command.length() == 6) {
            // Upper-casing and then keeping the low five bits gives the control character.
            // "Ctrl+C" is 'C' = 67, and 67 & 0x1f = 3; "Ctrl+c" gives the same. "Ctrl+\\" is six
            // characters long and gives 92 & 0x1f = 28.
            return String.valueOf((char) (Character.toUpperCase(command.charAt(5)) & 0x1f));
        }
        // Symbol keys such as "|", and text from stored shortcuts, reach here and are sent
        // unchanged.
        return command;
    }
}
