package app.terminal2;

/**
 * A named terminal palette: background, selection and foreground colors, the 16 ANSI colors given
 * as normal/bright pairs (black, red, green, yellow, blue, magenta, cyan, white) and the cursor
 * colors.
 */
public final class TerminalColorScheme {

    private final String name;
    private final int backgroundColor;
    private final int selectionColor;
    private final int foregroundColor;
    private final int[] ansiColors = new int[16];
    private final int cursorColor;
    private final int cursorTextColor;

    public TerminalColorScheme(String name, int backgroundColor, int selectionColor, int foregroundColor,
                               int black, int brightBlack, int red, int brightRed,
                               int green, int brightGreen, int yellow, int brightYellow,
                               int blue, int brightBlue, int magenta, int brightMagenta,
                               int cyan, int brightCyan, int white, int brightWhite,
                               int cursorColor, int cursorTextColor) {
        this.name = name;
        this.backgroundColor = backgroundColor;
        this.selectionColor = selectionColor;
        this.foregroundColor = foregroundColor;
        int[] pairs = {black, brightBlack, red, brightRed, green, brightGreen, yellow, brightYellow,
                blue, brightBlue, magenta, brightMagenta, cyan, brightCyan, white, brightWhite};
        for (int i = 0; i < 8; i++) {
            ansiColors[i] = pairs[2 * i];
            ansiColors[i + 8] = pairs[2 * i + 1];
        }
        this.cursorColor = cursorColor;
        this.cursorTextColor = cursorTextColor;
    }

    public String getName() {
        return name;
    }

    /** The background colour; the fallback when the scheme sets none. */
    public int getBackgroundColor(int fallback) {
        return backgroundColor != 0 ? backgroundColor : fallback;
    }

    /**
     * The text colour, or the background colour when inverse (reverse video); the fallback when
     * the scheme sets none.
     */
    public int getForegroundColor(int fallback, boolean inverse) {
        int color = inverse ? backgroundColor : foregroundColor;
        return color != 0 ? color : fallback;
    }
}
