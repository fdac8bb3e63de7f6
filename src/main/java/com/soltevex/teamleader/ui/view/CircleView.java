/*
 * Draws a filled, anti-aliased circle in one color, centered in the view with a radius of half its
 * width. The color comes from the first entry of AttrIds.styleableAttrs in the XML attributes, or
 * white without attributes. setColor changes it later, updating the paint and redrawing only when
 * the value differs.
 */
package com.soltevex.teamleader.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.soltevex.teamleader.AttrIds;

/**
 * Circle view.
 */
public class CircleView extends View {

    private Paint paint;
    /**
     * Kept beside the paint so setColor can skip values that are unchanged.
     */
    private int color;

    public CircleView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    private void applyAttributes(final AttributeSet attrs) {
        // read the color attribute, white by default
        if (null != attrs) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.styleableAttrs);
            color = a.getColor(0, Color.WHITE);
            a.recycle();
        }
        else {
            color = Color.WHITE;
        }
        // initialize paint
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // The radius uses the width only: a 100 by 60 view gets center (50, 30) and radius 50, so
        // the circle runs past the top and bottom edges.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
    }

    /**
     * Set color.
     * @param newColor new color.
     */
    public void setColor(final int newColor) {
        if (color != newColor) {
            color = newColor;
            if (null != paint) {
                paint.setColor(color);
            }
            invalidate();
        }
    }
}
