/*
 * Draws a chip in place of the characters its span covers: getSize reports the width of the chip's
 * own text plus padding, and draw paints a rounded background of that width with the text on it.
 */
package com.hootsuite.nachos.chip;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Chip drawn in place of the text it spans: its own text on a rounded grey background.
 */
public class ChipSpan extends ReplacementSpan implements Chip {

    private final CharSequence text;

    @Nullable
    private final Object data;

    public ChipSpan(CharSequence text, @Nullable Object data) {
        this.text = text;
        this.data = data;
    }

    @Override
    @Nullable
    public Object getData() {
        return data;
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    /**
     * Space around the text inside the background: half the text size.
     */
    private static float calculatePadding(Paint paint) {
        return paint.getTextSize() / 2;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        if (fm != null) {
            // Filling fm with the paint's own metrics keeps the line height the same as for plain
            // text.
            paint.getFontMetricsInt(fm);
        }
        // The width ignores the spanned characters and measures only this.text, plus padding on
        // both sides; a text size of 40 gives padding 20, so text 100 wide yields 140.
        return Math.round(paint.measureText(this.text, 0, this.text.length()) + 2 * calculatePadding(paint));
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
            @NonNull Paint paint) {
        float padding = calculatePadding(paint);
        RectF background = new RectF(x, top, x + getSize(paint, text, start, end, null), bottom);
        // The paint is shared with the rest of the layout, so its colour is saved here and put
        // back after the background is drawn.
        int textColor = paint.getColor();

        paint.setColor(0xFFE0E0E0);
        canvas.drawRoundRect(background, padding, padding, paint);
        paint.setColor(textColor);
        canvas.drawText(this.text, 0, this.text.length(), x + padding, y, paint);
    }
}
