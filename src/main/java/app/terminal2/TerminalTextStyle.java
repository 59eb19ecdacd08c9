package app.terminal2;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Keeps font, colour and limit settings for drawing terminal text, and derives cell metrics from
 * the typeface and text size. Setting either the typeface or the size reruns updateMetrics, which
 * builds fresh Paint objects to measure character width, cell and line height, tab width, ascent
 * and baseline. Other setters only store a value. The constructor applies defaults in a fixed
 * order. Equality compares every field, including the derived metrics, while hashCode mixes only a
 * subset of them.
 */
public class TerminalTextStyle {

    private Typeface typeface;
    private int textSize;
    private int spacing;
    private int backgroundColor;
    private int foregroundColor;
    private int cursorColor;
    private int selectionColor;
    private int upperLimit;
    private int lowerLimit;
    private char fillChar;
    private boolean bold;

    public TerminalTextStyle() {
        // Starts at size 12 and uses the full block as the fill character.
        applyDefaults(12, FULL_BLOCK_CHAR);
    }

    /**
     * FontMetricsInt.bottom is the positive distance below the baseline, for example 4 for a font
     * whose glyphs reach 4 px down.
     */
    private int measureBaseline(Typeface typeface, int textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        return paint.getFontMetricsInt().bottom;
    }

    private int measureHeight(Typeface typeface, int textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        // top is negative, so subtracting it adds the space above the baseline; with top -14 and
        // bottom 4 the height is 18.
        return paint.getFontMetricsInt().bottom - paint.getFontMetricsInt().top;
    }

    private int measureAscent(Typeface typeface, int textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        // Returns FontMetricsInt.top unchanged, so the ascent is negative, measured upward from
        // the baseline.
        return paint.getFontMetricsInt().top;
    }

    private int measureWidth(Typeface typeface, int textSize, String str) {
        Paint paint = new Paint();
        paint.setColor(getForegroundColor());
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        // The whole string's width divided by its length gives an average per-character width,
        // truncated by the int cast. For example, if the 64-character sample measures 460.8 px,
        // the width is 7.
        return (int) (paint.measureText(str, 0, str.length()) / str.length());
    }

    private void applyDefaults(int fontSize, char filling) {
        // The typeface is set before the size, so the first updateMetrics runs with textSize still
        // 0. setTextSize then reruns it with the real size, which overwrites those values.
        setTypeface(Typeface.MONOSPACE);
        setTextSize(fontSize);
        setFillChar(filling);
        setBackgroundColor(Color.BLACK);
        setForegroundColor(Color.WHITE);
        setCursorColor(Color.GREEN);
        setSelectionColor(Color.YELLOW);
        setUpperLimit(100);
        setLowerLimit(200);
    }
    private int charWidth;
    private int cellHeight;
    private int lineHeight;
    private int tabWidth;
    private int ascent;
    private int baseline;
    /**
     * Called from both setTypeface and setTextSize; every measurement builds its own Paint from
     * the current typeface and size.
     */
    private void updateMetrics() {
        charWidth = measureWidth(typeface, textSize, "The_string_of_text_of_big_length_enough_to_properly_measure_size");
        // Cell height and line height use the same formula, so they always hold the same value.
        cellHeight = measureHeight(typeface, textSize);
        lineHeight = measureHeight(typeface, textSize);
        // Measures a single tab character, so tab width comes from the font's width for '\t'
        // rather than from a count of columns.
        tabWidth = measureWidth(typeface, textSize, String.valueOf('\t'));
        ascent = measureAscent(typeface, textSize);
        baseline = measureBaseline(typeface, textSize);
    }

    public void setSelectionColor (int color){
        this.selectionColor = color;
    }
    public boolean isBold(){
        return bold;
    }

    public int getBaseline() {
        return baseline;
    }
    public int getCellHeight() {
        return cellHeight;
    }

    /**
     * Compares the derived metrics as well as the stored settings, with the typeface checked last.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        TerminalTextStyle that = (TerminalTextStyle)obj;
        if (fillChar != that.fillChar) return false;
        if (textSize != that.textSize) return false;
        if( cellHeight != that.cellHeight)return false;
        if (charWidth != that.charWidth)return false;
        if(tabWidth != that.tabWidth) return false;
        if (lineHeight != that.lineHeight)return false;
        if(ascent != that.ascent) return false;
        if(baseline != that.baseline) return false;
        if(upperLimit != that.upperLimit) return false;
        if(lowerLimit != that.lowerLimit) return false;
        if(backgroundColor != that.backgroundColor) return false;
        if(foregroundColor != that.foregroundColor) return false;
        if (cursorColor != that.cursorColor) return false;
        if(selectionColor != that.selectionColor) return false;
        if (bold != that.bold) return false;
        if(spacing != that.spacing)return false;
        return typeface.equals(that.typeface);
    }

    public int getAscent() {
        return ascent;
    }

    public int getCharWidth() {
        return charWidth;
    }

    /**
     * Mixes only the fill character, typeface, size, cell height and character width. Each of
     * these is also compared in equals, so equal styles always hash alike.
     */
    @Override
    public int hashCode() {
        int res = (int)fillChar;
        res = res * 31 + typeface.hashCode();
        res = res * 31 + textSize;
        res = res * 31 + cellHeight;
        res = res * 31 + charWidth;

        return res;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getSpacing() {
        return spacing;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public void setBold(boolean flag) {
        bold = flag;
    }

    public void setUpperLimit(int limit) {
        upperLimit = limit;
    }

    public void setLowerLimit(int limit) {
        lowerLimit = limit;
    }

    public void setFillChar(char fill) {
        fillChar = fill;
    }

    @Override
    public String toString() {
        // Lines end in CRLF, and the typeface is printed through its own toString.
        return String.format("%s\r\n%s: %s\r\n%s: %d\r\n",
                "Terminal Settings",
                "Font name",
                typeface,
                "Font size",
                textSize
        );
    }

    /**
     * Changing the typeface recomputes all metrics immediately against the current text size.
     */
    public void setTypeface(Typeface value) {
        typeface = value;

        updateMetrics();
    }

    /**
     * Changing the size recomputes all metrics immediately against the current typeface.
     */
    public void setTextSize(int value) {
        textSize = value;

        updateMetrics();
    }

    /**
     * Spacing is stored only; it does not feed into updateMetrics.
     */
    public void setSpacing(int value) {
        spacing = value;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setCursorColor(int color) {
        cursorColor = color;
    }

    public void setForegroundColor(int color) {
        foregroundColor = color;
    }

    private static final char FULL_BLOCK_CHAR = '\u2588';
}
