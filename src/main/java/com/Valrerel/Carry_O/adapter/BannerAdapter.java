/*
 * Supplies the pages of an ad banner that scrolls without end. getCount reports Integer.MAX_VALUE,
 * and instantiateItem maps any position to an ad with position % ads.size(). It reuses the ad's
 * own ImageView unless that view already has a parent, in which case it shows a copy. Each page
 * forwards taps to the BannerClickListener set by setListener, and destroyItem removes the page's
 * view again.
 */
package com.Valrerel.Carry_O.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Valrerel.Carry_O.model.AdEntity;

import java.util.List;

/**
 * 广告轮播适配器
 *  - 页数近似无限,位置对广告数取余,实现循环播放
 * */
public class BannerAdapter extends PagerAdapter {

    private Activity activity;
    private List<AdEntity> ads;
    private BannerClickListener listener;

    public BannerAdapter(Activity activity, List<AdEntity> ads) {
        this.activity = activity;
        this.ads = ads;
    }

    /**
     * 广告点击事件监听器
     * */
    public interface BannerClickListener {
        void onAdClick(AdEntity ad);
    }

    public void setListener(BannerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 ads, position 7 shows ads.get(1).
        final AdEntity ad = ads.get(position % ads.size());
        ImageView image = ad.getImage();
        // 同一广告可能同时占两页(只有两条广告时),已经显示的就复制一份
        if (image.getParent() != null) {
            ImageView copy = new ImageView(activity);
            copy.setScaleType(image.getScaleType());
            // The copy gets a new drawable from the shared constant state, so it shows the same
            // image without taking over the original view's drawable.
            copy.setImageDrawable(image.getDrawable().getConstantState().newDrawable());
            image = copy;
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is read when the tap happens, so setListener may be called after pages
                // already exist.
                listener.onAdClick(ad);
            }
        });
        container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their view, which is the object instantiateItem returns.
        return view == object;
    }
}
