/*
 * Paints a one-pixel divider in the greyish color over the bottom edge of each laid-out row. The
 * divider spans the list's width inside its left and right padding.
 */
package com.zaldelix.handigoconcierge.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaldelix.handigoconcierge.R;

/**
 * Draws a 1px line along the bottom of every visible row. Rows collapsed to zero height get none.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * One Paint is set up once and reused on every draw.
     */
    private final Paint mPaint = new Paint();

    public SimpleDividerItemDecoration(Context context) {
        mPaint.setColor(ContextCompat.getColor(context, R.color.greyish));
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getHeight() > 0) {
                // Drawing in onDrawOver happens after the rows, so the line covers each row's last
                // pixel row; no space is added between rows.
                c.drawRect(left, child.getBottom() - 1, right, child.getBottom(), mPaint);
            }
        }
    }
}
