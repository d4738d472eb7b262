/*
 * Runs the start-up screen. onCreate creates a LaunchController. If it supplies a cached image
 * URI, the image is shown and launchTask runs after 2000 ms; otherwise launchTask is posted at
 * once. launchTask asks the controller whether the guide is needed. If so, showGuide replaces the
 * image with a ViewPager of coloured text pages; if not, MainActivity starts and this screen
 * finishes. The enter button on the last guide page marks the guide as shown before leaving, so
 * later starts skip the guide.
 */
package com.Valrerel.Carry_O.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.adapter.ViewListPagerAdapter;
import com.Valrerel.Carry_O.controller.LaunchController;

import java.util.ArrayList;

/**
 * 启动界面: 显示缓存的启动图,新版本首次启动时显示引导页,然后进入MainActivity.
 */
public class LaunchActivity extends AppCompatActivity {

    /* 引导页的文字与底色*/
    private static final String[] GUIDE_TEXTS = {"发布路线,货源自动匹配", "附近货源,一图看尽", "运单进度,随时掌握"};
    /**
     * Each colour pairs with the text at the same index, so both arrays must keep the same length;
     * showGuide indexes them together.
     */
    private static final int[] GUIDE_COLORS = {0xFF2E7D32, 0xFF1565C0, 0xFFFF8F00};

    /* 组件*/
    private ImageView launchImage;
    private ViewPager guidePager;
    private View enterButton;

    private LaunchController launchController;

    /**
     * Created on the main thread, so launchTask runs there and may change views.
     */
    private Handler handler = new Handler();

    /**
     * 启动图停留之后,显示引导或进入主界面
     */
    private Runnable launchTask = new Runnable() {
        @Override
        public void run() {
            if (launchController.needsGuide()) {
                showGuide();
            } else {
                startMain();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        // The controller requests a newer launch image at once; it is shown from the next start.
        launchController = new LaunchController();
        bindViews();
        bindListeners();

        Uri uri = launchController.getLaunchUri();
        if (uri != null) {
            launchImage.setImageURI(uri);
            // With an image, the task waits 2000 ms so the image stays visible. Without one, the
            // task is still posted rather than called directly, so it runs after onCreate returns.
            handler.postDelayed(launchTask, 2000);
        } else {
            handler.post(launchTask);
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving during the delay must not open the main screen afterwards.
        handler.removeCallbacks(launchTask);
        super.onDestroy();
    }

    private void bindViews() {
        launchImage = (ImageView) findViewById(R.id.activity_launch_image);
        guidePager = (ViewPager) findViewById(R.id.activity_launch_viewpager);
        enterButton = findViewById(R.id.activity_launch_enter);
    }

    private void bindListeners() {
        enterButton.setOnClickListener(clickListener);
    }

    /**
     * 显示引导页,"进入"按钮只在最后一页出现
     */
    private void showGuide() {
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < GUIDE_TEXTS.length; i++) {
            TextView page = new TextView(this);
            page.setText(GUIDE_TEXTS[i]);
            page.setTextSize(22);
            page.setTextColor(Color.WHITE);
            page.setGravity(Gravity.CENTER);
            page.setBackgroundColor(GUIDE_COLORS[i]);
            views.add(page);
        }
        guidePager.setAdapter(new ViewListPagerAdapter(views));
        guidePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three texts the button appears only at position 2 and is hidden again when
                // the user pages back.
                enterButton.setVisibility(position == GUIDE_TEXTS.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        launchImage.setVisibility(View.GONE);
        guidePager.setVisibility(View.VISIBLE);
    }

    private void startMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     *
     * 点击事件处理
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_launch_enter:
                    launchController.markGuideShown();
                    startMain();
                    break;
            }
        }
    };
}
