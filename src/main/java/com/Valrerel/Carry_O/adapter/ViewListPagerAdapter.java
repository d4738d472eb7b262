/*
 * Pages through a fixed list of ready-made Views in a ViewPager, adding a view when its page is
 * created and removing it when the page is destroyed.
 */
package com.Valrerel.Carry_O.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class ViewListPagerAdapter extends PagerAdapter {

    private ArrayList<View> views;//视图

    public ViewListPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages.
        return views != null ? views.size() : 0;
    }

    @Override
    public Object instantiateItem(View view, int position) {
        ((ViewPager) view).addView(views.get(position), 0);
        // The view itself is returned as the page key, so isViewFromObject can match pages by
        // identity.
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(View view, int position, Object object) {
        ((ViewPager)view).removeView(views.get(position));
    }
}
