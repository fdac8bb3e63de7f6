/*
 * Converts sizes in dp to pixels using the screen density from the context's resources.
 */
package com.soltevex.teamleader.helper;

import android.content.Context;

/**
 * Unit conversions for sizes set in code.
 */
public class Dimens {

    /**
     * Density-independent pixels to pixels, rounded; 16dp at density 2 gives 32.
     */
    public static int dpToPx(Context context, float dp) {
        // Math.round picks the nearest pixel, so 1dp at density 0.75 gives 1, not 0.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
