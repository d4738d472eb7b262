/*
 * Draws a drawable as a line under every visible row of a vertical RecyclerView. getItemOffsets
 * reserves the drawable's intrinsic height below each item, and onDraw paints the drawable into
 * exactly that gap. The line spans the list's width minus its left and right padding.
 */
package com.Valrerel.Carry_O.Expand;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线,在每一项下方画出给定的drawable. 调用方都是纵向列表, orientation 不用.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public DividerDecoration(Context context, int orientation, @DrawableRes int divider) {
        this.divider = ContextCompat.getDrawable(context, divider);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Example: a drawable 2px high adds 2px of space below every item, including the last.
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // getBottom is the laid-out edge, and onDraw paints before the children, so the line
            // sits beneath the item views.
            int top = child.getBottom();
            divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                    top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}
