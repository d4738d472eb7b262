/*
 * Draws one dot per ad under a ViewPager and highlights the dot for the current page. The
 * constructor registers a page-change listener and builds the dots. refresh rebuilds the dots from
 * the current ad list and reselects the current item, and every page change calls select with the
 * raw pager position. Positions wrap modulo the ad count, matching the looping page numbers of
 * BannerAdapter.
 */
package com.Valrerel.Carry_O.adapter;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.Valrerel.Carry_O.model.AdEntity;

import java.util.List;

/**
 * 轮播图指示器
 *  - 每条广告一个圆点,当前页的圆点高亮
 * */
public class BannerIndicator {

    private Activity activity;
    private ViewPager viewPager;
    private LinearLayout layout;
    /**
     * Held by reference, so refresh must be called after the list changes to rebuild the dots.
     */
    private List<AdEntity> ads;

    public BannerIndicator(Activity activity, ViewPager viewPager, LinearLayout layout, List<AdEntity> ads) {
        this.activity = activity;
        this.viewPager = viewPager;
        this.layout = layout;
        this.ads = ads;
        viewPager.addOnPageChangeListener(pageChangeListener);
        refresh();
    }

    /**
     * 按广告数重建圆点
     * */
    public void refresh() {
        layout.removeAllViews();
        // Example: at density 2.0 each dot is 16px square with 8px margins on each side, that is
        // 8dp dots spaced 8dp apart.
        int size = (int) (8 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < ads.size(); i++) {
            View dot = new View(activity);
            // Each dot gets its own GradientDrawable, so select can recolor one dot without
            // touching the others.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            layout.addView(dot, params);
        }
        select(viewPager.getCurrentItem());
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    /**
     * 高亮当前页对应的圆点
     * */
    private void select(int position) {
        // Example: with 3 ads and pager position 1000, dot 1 is highlighted.
        int current = position % ads.size();
        // The current dot gets opaque white and the others the same white with a lower alpha.
        for (int i = 0; i < layout.getChildCount(); i++) {
            ((GradientDrawable) layout.getChildAt(i).getBackground()).setColor(i == current ? 0xFFFFFFFF : 0x80FFFFFF);
        }
    }
}
