/*
 * A touch-driven 3x3 pattern grid. onTouchEvent turns each touch point into a cell through cellAt,
 * and detectCell records each newly reached cell once, in both the ordered pattern list and the
 * drawn matrix. onDraw then paints the dots, enlarging the drawn ones, and joins consecutive cells
 * with lines. resetCells and addCell are the only methods that change that shared state, and they
 * always change both parts together. The display mode only picks the paint colour, and every
 * touch-down clears the grid before a new pattern starts.
 */
package com.server.auditor.ssh.client.pincode.pattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 grid the unlock pattern is drawn on. A touch that starts the pattern reports
 * onPatternStart, each cell it passes is added once (onPatternCellAdded) and lifting the finger
 * reports the whole pattern (onPatternDetected).
 */
public class LockPatternView extends View {

    /** One dot of the grid: row and column from 0 to 2. */
    public static final class Cell {
        public final int row;
        public final int column;

        /**
         * Every Cell is built here exactly once and the constructor is private, so Cell.of hands
         * out shared instances and the same row and column always give the same object, even
         * though equals is not overridden.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            // Coordinates outside 0..2 throw instead of indexing past the 3x3 table.
            if (row < 0 || row > 2 || column < 0 || column > 2) {
                throw new IllegalArgumentException("row and column must be in 0..2");
            }
            return CELLS[row][column];
        }

        @Override
        public String toString() {
            return "(row=" + row + ", column=" + column + ")";
        }
    }

    /** How the drawn pattern is shown: as drawn, or marked wrong. */
    public enum DisplayMode {
        /**
         * Only Wrong changes how onDraw paints; Correct and Animate both draw gray.
         */
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private final ArrayList<Cell> pattern = new ArrayList<>();
    /**
     * Mirrors pattern as a row/column lookup, so detectCell can reject a revisited cell without
     * scanning the list.
     */
    private final boolean[][] drawn = new boolean[3][3];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean tactileFeedbackEnabled = true;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(8f);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public boolean isTactileFeedbackEnabled() {
        return tactileFeedbackEnabled;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedbackEnabled = enabled;
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /** A copy of the cells drawn so far. */
    public List<Cell> getPattern() {
        // A copy is returned, so callers and listeners can keep the list while the view goes on
        // changing pattern.
        return new ArrayList<>(pattern);
    }

    public void setPattern(DisplayMode displayMode, List<Cell> cells) {
        resetCells();
        // Cells are appended as given, with no duplicate check like the one in detectCell, and no
        // listener is notified.
        for (Cell cell : cells) {
            addCell(cell);
        }
        setDisplayMode(displayMode);
    }

    public void clearPattern() {
        resetCells();
        // The mode is set directly; the single invalidate below redraws both the emptied grid and
        // the colour.
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    private void resetCells() {
        pattern.clear();
        for (boolean[] row : drawn) {
            java.util.Arrays.fill(row, false);
        }
    }

    private void addCell(Cell cell) {
        drawn[cell.row][cell.column] = true;
        pattern.add(cell);
    }

    private float cellWidth() {
        // Before layout the width is 0, so this can be zero or negative; cellAt guards against
        // that.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /** The cell whose inner area holds the point, or null between cells. */
    private Cell cellAt(float x, float y) {
        float w = cellWidth();
        float h = cellHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        // Example: with no padding and a view 300 px wide, w is 100, so x = 250 gives column 2.
        // The cast truncates toward zero, so x = -30 gives -0.3 and column 0; the centre check
        // below then rejects it, because dx is 80.
        int column = (int) ((x - getPaddingLeft()) / w);
        int row = (int) ((y - getPaddingTop()) / h);
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return null;
        }
        float dx = Math.abs(x - centerX(column));
        float dy = Math.abs(y - centerY(row));
        // Only the middle 70% of a cell counts in each direction. With w = 100 the point must lie
        // within 35 px of the centre horizontally, so a swipe across a cell's corner does not pick
        // that cell.
        return dx <= w * 0.35f && dy <= h * 0.35f ? Cell.of(row, column) : null;
    }

    private void detectCell(float x, float y) {
        Cell cell = cellAt(x, y);
        // Null means the point is between cells; an already drawn cell is never added again, so a
        // touch-drawn pattern holds at most 9 cells.
        if (cell == null || drawn[cell.row][cell.column]) {
            return;
        }
        addCell(cell);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (listener != null) {
            // The listener gets a fresh copy each time a cell is added.
            listener.onPatternCellAdded(getPattern());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false, leaving the touch unconsumed.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch discards any previous pattern, including one shown as Wrong;
                // listeners hear cleared and then start, in that order.
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                    listener.onPatternStart();
                }
                detectCell(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Historical samples batched into one move event are checked first and in order,
                // so cells crossed quickly between events are still added in the order they were
                // passed.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    detectCell(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                detectCell(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A lift with no cell hit reports nothing; the pattern stays on screen until the
                // next touch or clearPattern.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(getPattern());
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel empties the grid without onPatternDetected; clearPattern already
                // invalidates.
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.GRAY;
        dotPaint.setColor(color);
        pathPaint.setColor(color);
        // Dots have a radius of 10% of the smaller cell side, and drawn dots get 1.5 times that:
        // cells of 100 by 80 give 8, or 12 when drawn.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.1f;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                canvas.drawCircle(centerX(c), centerY(r), drawn[r][c] ? radius * 1.5f : radius, dotPaint);
            }
        }
        // Starting at 1 joins each cell to its predecessor, so a one-cell pattern shows only its
        // enlarged dot.
        for (int i = 1; i < pattern.size(); i++) {
            Cell from = pattern.get(i - 1);
            Cell to = pattern.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), pathPaint);
        }
    }
}
