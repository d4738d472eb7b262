/*
 * Drives a looping ad banner in a ViewPager. At construction it fills the ad list from the JSON
 * cached in preferences, falling back to two built-in ads, then wires the pager and indicator and
 * starts a 3-second auto-advance. It then asks AdClient for newer banner data. The response is
 * only written back to preferences, so fresh ads appear the next time loadAds runs. Taps come in
 * through BannerAdapter and are forwarded to an optional OnAdClickListener, and the pager's drag
 * state pauses and resumes auto-scrolling.
 */
package com.Valrerel.Carry_O.controller;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.Valrerel.Carry_O.Client.AdClient;
import com.Valrerel.Carry_O.Client.BaseClient;
import com.Valrerel.Carry_O.Expand.ApplicationEx;
import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.adapter.BannerAdapter;
import com.Valrerel.Carry_O.adapter.BannerIndicator;
import com.Valrerel.Carry_O.cache.FileUtils;
import com.Valrerel.Carry_O.model.AdEntity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播图控制器
 * */
public class AdPagerController extends BaseController implements BannerAdapter.BannerClickListener {

    private String className = getClass().getName();

    public interface OnAdClickListener {
        /**
         * 广告被点击了
         * */
        void onAdClick(AdEntity ad);
    }

    /**
     * Optional, and a null value makes onAdClick a no-op.
     */
    private OnAdClickListener clickListener;

    private Activity activity;
    private ViewPager viewPager;
    private BannerIndicator indicator;
    private LinearLayout indicatorLayout;
    private BannerAdapter bannerAdapter;
    /**
     * This same list instance is handed to both BannerAdapter and BannerIndicator, so loadAds
     * refills it in place rather than replacing it.
     */
    private List<AdEntity> ads;

    private AdClient adClient = new AdClient();

    public AdPagerController(Activity activity, ViewPager viewPager, LinearLayout indicatorLayout) {
        this.activity = activity;
        this.viewPager = viewPager;
        this.indicatorLayout = indicatorLayout;

        // loadAds must run before setupPager, because setupPager divides by ads.size(). The
        // fallback guarantees at least two ads.
        loadAds();//加载广告
        setupPager();
        setupIndicator();
        startAutoScroll();//自动轮播

        // The reply is handled by handler, which only stores it, so the banner already built here
        // is not changed by it.
        requestBanner();
    }

    /**
     * 加载广告
     * */
    public List<AdEntity> loadAds() {
        // The list is cleared and refilled rather than reassigned, so the adapter and indicator
        // keep seeing the same object.
        if (ads == null) ads = new ArrayList<>();
        ads.clear();

        JSONArray jsonArray;
        boolean isLoad;//载入是否成功
        try {
            isLoad = true;
            jsonArray = JSON.parseArray(getPreferences().getString("banner", ""));
            // Fewer than two cached entries counts as a failed load. For example, a single cached
            // ad is discarded and the two built-in ads are shown.
            if (jsonArray != null && jsonArray.size() >= 2) {
                JSONObject jsonObject;
                AdEntity ad;
                for (int i = 0; i < jsonArray.size(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);

                    //检查资源
                    File file = FileUtils.CachedFileLoader.load(ApplicationEx.getAppContext(), jsonObject.getString("pic"), false);
                    if (file.length() <= 0) {
                        isLoad = false;
                        break;
                    }

                    ad = new AdEntity();
                    ad.setId(jsonObject.getInteger("id"));
                    ad.setUrl(jsonObject.getString("url"));
                    ad.setImage(activity, Uri.fromFile(file));
                    ads.add(ad);
                }
            } else {
                isLoad = false;
            }
        } catch (Exception e) {e.printStackTrace(); isLoad = false;}

        // The partially filled list is cleared first, so cached and built-in ads are never mixed.
        if (!isLoad) {//加载出错了
            ads.clear();

            AdEntity ad = new AdEntity();
            ad.setUrl("http://www.cargo-app.example/");
            ad.setImage(activity, R.drawable.fragment_index_ad_1);
            ads.add(ad);

            ad = new AdEntity();
            ad.setUrl("http://www.cargo-app.example/article");
            ad.setImage(activity, R.drawable.fragment_index_ad_2);
            ads.add(ad);
        }

        // Both refreshes are skipped during the constructor's first call, because the adapter and
        // indicator are created only afterwards.
        if (bannerAdapter != null) bannerAdapter.notifyDataSetChanged();//刷新画廊
        if (bannerAdapter != null) indicator.refresh();

        return ads;
    }

    /**
     * 请求广告
     * */
    private void requestBanner() {
        // The stored update stamp, 0 when nothing has been saved yet, is sent so the server can
        // compare it with its own data.
        adClient.banner(getPreferences().getLong("update", 0), handler);
    }

    /**
     * This handler also runs the auto-scroll runnable, so network replies and page advances are
     * handled on the same thread's queue.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SharedPreferences.Editor editor;
            switch (msg.what) {
                case BaseClient.STATE_GLOBAL_SUCCEED://获取服务端广告
                    //保存信息
                    editor = getPreferences().edit();
                    // The banner array and its update stamp are saved together, so the next
                    // request sends the stamp that matches the cached list.
                    editor.putString("banner", ((JSONObject)msg.obj).getJSONArray("banner").toJSONString());
                    editor.putLong("update", ((JSONObject)msg.obj).getLong("update"));
                    editor.commit();

                    break;
            }
        }
    };

    /**
     * 设置Pager
     * */
    private void setupPager() {
        if (bannerAdapter == null) bannerAdapter = new BannerAdapter(activity, ads);
        bannerAdapter.setListener(this);
        viewPager.setAdapter(bannerAdapter);
        // The start index is Integer.MAX_VALUE / 2 rounded down to a multiple of ads.size(), which
        // leaves room to swipe both ways. With 2 ads this gives 1073741823 / 2 = 536870911, times
        // 2 = 1073741822.
        viewPager.setCurrentItem(Integer.MAX_VALUE / 2 / ads.size() * ads.size());//循环播放
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private void setupIndicator() {
        if (indicator == null) indicator = new BannerIndicator(activity, viewPager, indicatorLayout, ads);
    }

    /**
     * 自动滚动的任务
     * */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            handler.postDelayed(this, 3000);
        }
    };

    /**
     * Guards start and stop, so the runnable is never queued twice and never removed when it is
     * not pending.
     */
    private boolean running = false;//循环播放状态

    /**
     * 开启自动滚动
     * */
    private void startAutoScroll() {
        if (!running) {
            handler.postDelayed(autoScrollTask, 3000);
            running = true;
        }
    }
    private void stopAutoScroll() {
        if (running) {
            handler.removeCallbacks(autoScrollTask);
            running = false;
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {}

        // Dragging cancels the pending advance, and reaching idle restarts it. An idle state after
        // an automatic page change finds running already true and posts nothing extra.
        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE://滚动完毕
                    startAutoScroll();
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING://滚动中
                    stopAutoScroll();
                    break;
            }
        }
    };

    /**
     * 广告条目被点击了
     * */
    @Override
    public void onAdClick(AdEntity ad) {
        if (clickListener != null) clickListener.onAdClick(ad);
    }

    /**
     * 设置点击事件
     * */
    public void setOnAdClickListener(OnAdClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 暂时停止自动滚动
     * */
    public void pauseAutoScroll() {
        this.stopAutoScroll();
    }

    /**
     * 重新开启自动滚动
     * */
    public void resumeAutoScroll() {
        this.startAutoScroll();
    }

    @Override
    public String getControllerName() {
        return "AdPagerController";
    }
}
