package com.Valrerel.Carry_O.Expand;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线,在相邻两项之间画出给定的drawable.
 * orientation 为 LinearLayoutManager.VERTICAL(1) 时画横线,否则画竖线.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private int orientation;

    public DividerDecoration(Context context, int orientation, @DrawableRes int divider) {
        this.divider = ContextCompat.getDrawable(context, divider);
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLast(view, parent, state)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, parent.getPaddingTop(),
                        left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }

    private boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        return parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
    }
}
