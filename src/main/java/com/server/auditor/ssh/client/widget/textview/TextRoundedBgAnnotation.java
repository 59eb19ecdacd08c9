/*
 * Keeps the text's width and line metrics and paints a background under it before drawing the text
 * itself. The setters only store values that the next draw reads; the background colour wins over
 * the whole drawable, which wins over the three-part frame.
 */
package com.server.auditor.ssh.client.widget.textview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

/**
 * Draws its text (a snippet variable) on a rounded background: the background colour when one is
 * set, else the drawable; the left, middle and right drawables frame the text when no whole
 * drawable is set.
 */
public class TextRoundedBgAnnotation extends ReplacementSpan {
    private Integer backgroundColor;
    private Drawable drawable;
    private Drawable drawableLeft;
    private Drawable drawableMid;
    private Drawable drawableRight;

    public void setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setDrawableLeft(Drawable drawableLeft) {
        this.drawableLeft = drawableLeft;
    }

    public void setDrawableMid(Drawable drawableMid) {
        this.drawableMid = drawableMid;
    }

    public void setDrawableRight(Drawable drawableRight) {
        this.drawableRight = drawableRight;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Copying the paint's metrics keeps the line height as it would be without the span; the
        // width is the measured text, rounded.
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        return Math.round(paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        float width = paint.measureText(text, start, end);
        int left = Math.round(x);
        int right = Math.round(x + width);
        // The paint is shared with the rest of the line, so its colour is put back before the text
        // is drawn.
        if (backgroundColor != null) {
            int color = paint.getColor();
            paint.setColor(backgroundColor);
            // Half the line height makes the ends fully round: from top 0 to bottom 40 the radius
            // is 20.
            float radius = (bottom - top) / 2f;
            canvas.drawRoundRect(new RectF(x, top, x + width, bottom), radius, radius, paint);
            paint.setColor(color);
        } else if (drawable != null) {
            drawable.setBounds(left, top, right, bottom);
            drawable.draw(canvas);
        } else if (drawableMid != null) {
            // Each end cap is half the line height wide. For x 10, width 100 and height 40, the
            // left cap spans 10 to 30, the middle 30 to 90 and the right cap 90 to 110. Without a
            // middle drawable no frame is drawn, even when caps are set.
            int side = bottom - top;
            if (drawableLeft != null) {
                drawableLeft.setBounds(left, top, left + side / 2, bottom);
                drawableLeft.draw(canvas);
            }
            drawableMid.setBounds(left + side / 2, top, right - side / 2, bottom);
            drawableMid.draw(canvas);
            if (drawableRight != null) {
                drawableRight.setBounds(right - side / 2, top, right, bottom);
                drawableRight.draw(canvas);
            }
        }
        // Drawn last so the text sits on top of any background.
        canvas.drawText(text, start, end, x, y, paint);
    }
}
