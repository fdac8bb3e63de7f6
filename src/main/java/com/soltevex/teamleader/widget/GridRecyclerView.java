/*
 * Gives RecyclerView children grid layout-animation parameters, row and column, when a
 * GridLayoutManager is in use, so a grid layout animation can stagger them across the grid; with
 * no adapter or another layout manager, the default parameters are used. Row and column are worked
 * out counting back from the last child.
 */
package com.soltevex.teamleader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid RecyclerView.
 */
public class GridRecyclerView extends RecyclerView {

    public GridRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void attachLayoutAnimationParameters(final View child, final ViewGroup.LayoutParams layoutParams, final int index, final int count) {
        LayoutManager lm = getLayoutManager();
        if (getAdapter() != null && lm instanceof GridLayoutManager) {
            // Reuses parameters already attached to the child's layout params, creating them only
            // the first time.
            GridLayoutAnimationController.AnimationParameters params = (GridLayoutAnimationController.AnimationParameters) layoutParams.layoutAnimationParameters;
            if (params == null) {
                params = new GridLayoutAnimationController.AnimationParameters();
                layoutParams.layoutAnimationParameters = params;
            }

            final GridLayoutManager layoutManager = (GridLayoutManager) lm;

            final int columns = layoutManager.getSpanCount();
            params.count = count;
            params.index = index;
            params.columnsCount = columns;
            // Rounded up, so a partial row counts as a row.
            params.rowsCount = (count + columns - 1) / columns;

            // Example: count 7 with 3 columns gives 3 rows; index 6 inverts to 0 and lands at
            // column 2, row 2, while index 0 inverts to 6 and lands at column 2, row 0. The last
            // row is full and a partial row sits at the top, filled from the right.
            final int invertedIndex = count - 1 - index;
            params.column = columns - 1 - invertedIndex % columns;
            params.row = params.rowsCount - 1 - invertedIndex / columns;

        }
        else {
            super.attachLayoutAnimationParameters(child, layoutParams, index, count);
        }
    }
}
