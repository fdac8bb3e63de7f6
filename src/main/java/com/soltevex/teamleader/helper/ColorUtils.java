/*
 * Chooses black or white text for a background colour.
 */
package com.soltevex.teamleader.helper;

import android.graphics.Color;

/**
 * Colour helpers for text drawn on a coloured background.
 */
public class ColorUtils {

    /**
     * Picks the text colour that reads best on the given background: white on dark colours, black
     * on light ones. Brightness is the usual perceived luminance (0.299 R + 0.587 G + 0.114 B).
     */
    public static int getContrastColor(int color) {
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        // Alpha is ignored. For example, red (255,0,0) gives 76.2, so white. Yellow (255,255,0)
        // gives 225.9, so black. A value of exactly 128 gives black.
        return luminance < 128 ? Color.WHITE : Color.BLACK;
    }
}
