/*
 * Lets a RecyclerView run grid layout animations by giving GridLayoutAnimationController the row
 * and column of each child. Positions are counted from the last item so that the final child
 * always lands in the bottom-right cell. setLayoutManager accepts only a GridLayoutManager.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

public class GridRecyclerView extends RecyclerView {
    public GridRecyclerView(Context context) {
        super(context);
    }

    public GridRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public GridRecyclerView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected void attachLayoutAnimationParameters(View view, ViewGroup.LayoutParams layoutParams, int index, int count) {
        // With no adapter or no grid manager, the default per-index animation parameters are used.
        if (getAdapter() != null && getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutAnimationController.AnimationParameters animationParameters =
                    (GridLayoutAnimationController.AnimationParameters) layoutParams.layoutAnimationParameters;
            // The parameters object is kept on the child's layout params and allocated only the
            // first time.
            if (animationParameters == null) {
                animationParameters = new GridLayoutAnimationController.AnimationParameters();
                layoutParams.layoutAnimationParameters = animationParameters;
            }
            int spanCount = ((GridLayoutManager) getLayoutManager()).getSpanCount();
            // Integer division: for 10 items over 4 spans, rowsCount is 2.
            int rowsCount = count / spanCount;
            // position counted from the last item, so the last row is always the bottom one
            int reversedIndex = count - 1 - index;
            animationParameters.count = count;
            animationParameters.index = index;
            animationParameters.columnsCount = spanCount;
            animationParameters.rowsCount = rowsCount;
            // For 8 items over 4 spans: index 0 gives reversedIndex 7, so column 0 and row 0;
            // index 5 gives reversedIndex 2, so column 1 and row 1; index 7 gives reversedIndex 0,
            // so column 3 and row 1.
            animationParameters.column = spanCount - 1 - reversedIndex % spanCount;
            animationParameters.row = rowsCount - 1 - reversedIndex / spanCount;
        } else {
            super.attachLayoutAnimationParameters(view, layoutParams, index, count);
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layoutManager) {
        // A null manager also fails instanceof and so throws.
        if (layoutManager instanceof GridLayoutManager) {
            super.setLayoutManager(layoutManager);
        } else {
            throw new ClassCastException("You should only use a GridLayoutManager with GridRecyclerView.");
        }
    }
}
