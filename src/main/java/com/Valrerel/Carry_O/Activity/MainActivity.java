/*
 * Runs the main screen with three pages switched by the bottom tabs: a home layout with an ad
 * banner and a notice bar, a waybill layout holding two list fragments, and a personal-centre
 * fragment. onCreate builds the views and controllers, shows the home page, starts an automatic
 * re-login of the cached session, and then acts on the intent's "what" extra; onNewIntent repeats
 * that for later intents. The activity implements the listeners of the waybill adapter, the centre
 * fragment, the ad banner and the notice bar, so their clicks come back here and mostly start
 * other activities. Fragments are looked up by tag first, so a recreated activity reuses what the
 * fragment manager restored.
 */
package com.Valrerel.Carry_O.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valrerel.Carry_O.Client.BaseClient;
import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.adapter.WaybillAdapter;
import com.Valrerel.Carry_O.controller.AdPagerController;
import com.Valrerel.Carry_O.controller.NoticeController;
import com.Valrerel.Carry_O.controller.UserController;
import com.Valrerel.Carry_O.fragment.MainCentreFragment;
import com.Valrerel.Carry_O.fragment.WaybillStep1Fragment;
import com.Valrerel.Carry_O.fragment.WaybillStep2Fragment;
import com.Valrerel.Carry_O.model.AdEntity;
import com.Valrerel.Carry_O.model.NoticeEntity;
import com.Valrerel.Carry_O.model.Waybill;

/**
 * 主界面: 首页、我的运单、个人中心三页,由底部标签切换.
 * 服务器的会话状态以int extra "what"送达: 2 未登录, 3 未认证.
 */
public class MainActivity extends AppCompatActivity implements WaybillAdapter.WaybillClickListener,
        MainCentreFragment.OnViewClickListener, AdPagerController.OnAdClickListener,
        NoticeController.OnNoticeClickListener {

    /* 页面*/
    private View homeLayout;
    private View waybillLayout;
    private TextView[] tabs;
    private TextView[] steps;
    private MainCentreFragment centreFragment;
    /**
     * Index 0 holds the step-1 list and index 1 the step-2 list; a null slot means that list has
     * not been created yet.
     */
    private Fragment[] stepFragments = new Fragment[2];

    private AdPagerController adPagerController;
    private NoticeController noticeController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initToolbar();
        bindViews();
        initHome();
        initCentre();
        bindListeners();
        showPage(0);

        // 缓存的会话重新登录, 结果由UserController处理
        UserController.getInstance().autoLogin(new Handler());
        // Runs right after the auto-login request is sent, without waiting for its reply.
        handleWhat(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent, since the existing
        // activity is reused here rather than recreated.
        setIntent(intent);
        handleWhat(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner scrolls only while the screen is in front: it resumes here and pauses in
        // onPause before the superclass call.
        adPagerController.resumeAutoScroll();
    }

    @Override
    protected void onPause() {
        adPagerController.pauseAutoScroll();
        super.onPause();
    }

    /**
     * 2 未登录: 登录提示; 3 无权限: 认证提示
     */
    private void handleWhat(Intent intent) {
        // A missing extra reads as 0, which matches neither case, so a normal start does nothing
        // here.
        switch (intent.getIntExtra("what", 0)) {
            case BaseClient.STATE_GLOBAL_NOLOGIN:
                // This activity is passed in, so the check has a screen to show its login prompt
                // on.
                UserController.getInstance().checkLoggedIn(this);
                break;
            case BaseClient.STATE_GLOBAL_NOAUTHORITY:
                // The cached verify state passed before the server refused: fetch it, then prompt.
                UserController.getInstance().queryMyselfInfo(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Only a successful fetch leads to the verify prompt; any other reply ends
                        // silently here.
                        if (msg.what == BaseClient.STATE_GLOBAL_SUCCEED)
                            UserController.getInstance().checkVerifyStatus(MainActivity.this);
                    }
                });
                break;
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_main_toolbar);
        setSupportActionBar(toolbar);
    }

    private void bindViews() {
        homeLayout = findViewById(R.id.activity_main_home);
        waybillLayout = findViewById(R.id.activity_main_waybill);
        tabs = new TextView[]{
                (TextView) findViewById(R.id.activity_main_tab_home),
                (TextView) findViewById(R.id.activity_main_tab_waybill),
                (TextView) findViewById(R.id.activity_main_tab_centre)};
        steps = new TextView[]{
                (TextView) findViewById(R.id.activity_main_waybill_step1),
                (TextView) findViewById(R.id.activity_main_waybill_step2)};
    }

    /**
     * 首页: 轮播广告与公告栏
     */
    private void initHome() {
        // The controller drives the banner ViewPager and its indicator layout; the listener is set
        // right after, so ad clicks reach onAdClick.
        adPagerController = new AdPagerController(this,
                (ViewPager) findViewById(R.id.activity_main_banner),
                (LinearLayout) findViewById(R.id.activity_main_indicator));
        adPagerController.setOnAdClickListener(this);
        noticeController = new NoticeController(
                (LinearLayout) findViewById(R.id.activity_main_notice),
                (TextView) findViewById(R.id.activity_main_notice_text),
                findViewById(R.id.activity_main_notice_close));
        noticeController.setOnNoticeClickListener(this);
    }

    /**
     * 个人中心先隐藏着添加,显示时它的onHiddenChanged会刷新用户信息
     */
    private void initCentre() {
        FragmentManager fm = getSupportFragmentManager();
        centreFragment = (MainCentreFragment) fm.findFragmentByTag("centre");
        // Added once and hidden in the same transaction, so the centre exists from the start but
        // stays invisible until showPage(2). After a recreation the restored instance is reused
        // and not added again.
        if (centreFragment == null) {
            centreFragment = new MainCentreFragment();
            fm.beginTransaction().add(R.id.activity_main_content, centreFragment, "centre")
                    .hide(centreFragment).commit();
        }
        // The step lists are only looked up here, never created; showPage and showStep create them
        // on demand.
        stepFragments[0] = fm.findFragmentByTag("step1");
        stepFragments[1] = fm.findFragmentByTag("step2");
    }

    private void bindListeners() {
        findViewById(R.id.activity_main_cargo).setOnClickListener(clickListener);
        findViewById(R.id.activity_main_release).setOnClickListener(clickListener);
        findViewById(R.id.activity_main_record).setOnClickListener(clickListener);
        findViewById(R.id.activity_main_message).setOnClickListener(clickListener);
        for (TextView tab : tabs) tab.setOnClickListener(clickListener);
        for (TextView step : steps) step.setOnClickListener(clickListener);
    }

    /**
     * 切换页面
     * @param page 0 首页, 1 我的运单, 2 个人中心
     */
    private void showPage(int page) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == page ? 0xFF2E7D32 : 0xFF757575);
        }
        // Home and waybill are plain views toggled by visibility, while the centre is a fragment
        // shown or hidden by a transaction.
        homeLayout.setVisibility(page == 0 ? View.VISIBLE : View.GONE);
        waybillLayout.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
        // The waybill lists load as soon as they are created, so they wait for their page.
        if (page == 1 && stepFragments[0] == null && stepFragments[1] == null) {
            showStep(0);
        }
        // This transaction always runs, even when the centre's state does not change; showing an
        // already shown fragment or hiding a hidden one leaves it as it was.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (page == 2) {
            transaction.show(centreFragment);
        } else {
            transaction.hide(centreFragment);
        }
        transaction.commit();
    }

    /**
     * 切换运单列表
     * @param step 0 WaybillStep1Fragment, 1 WaybillStep2Fragment
     */
    private void showStep(int step) {
        for (int i = 0; i < steps.length; i++) {
            steps[i].setTextColor(i == step ? 0xFF2E7D32 : 0xFF757575);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (stepFragments[step] == null) {
            stepFragments[step] = step == 0 ? new WaybillStep1Fragment() : new WaybillStep2Fragment();
            transaction.add(R.id.activity_main_waybill_content, stepFragments[step], step == 0 ? "step1" : "step2");
        }
        // Same pattern as in BillActivity: every existing list other than the chosen one is
        // hidden, and null slots are skipped.
        for (int i = 0; i < stepFragments.length; i++) {
            if (stepFragments[i] == null) continue;
            if (i == step) transaction.show(stepFragments[i]);
            else transaction.hide(stepFragments[i]);
        }
        transaction.commit();
    }

    @Override
    public void onAdClick(AdEntity ad) {
        // The ad URL is parsed as given and opened with ACTION_VIEW in whatever app handles it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getUrl())));
    }

    @Override
    public void onNoticeClick(NoticeEntity notice) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notice.getUrl())));
    }

    @Override
    public void onItemClick(Waybill waybill) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", waybill);
        // The waybill and an int under "type" travel together in one bundle to CInfoActivity.
        bundle.putInt("type", 4);
        intent.putExtras(bundle);
        intent.setClass(this, CInfoActivity.class);
        startActivity(intent);
    }

    @Override
    public void onHeaderClick(Waybill waybill) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Only the waybill's user is passed, under "entity", so UInfoActivity shows the person
        // behind the waybill rather than the waybill itself.
        bundle.putSerializable("entity", waybill.getUser());
        intent.putExtras(bundle);
        intent.setClass(this, UInfoActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCallClick(Waybill waybill) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + waybill.getUser().getPhone()));
        startActivity(intent);
    }

    @Override
    public void onOperationClick(Waybill waybill) {

    }

    /**
     * 个人中心的菜单项,未列出的不做处理
     */
    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_main_centre_personage:
                startActivity(new Intent(this, AutonymActivity.class));
                break;
            case R.id.fragment_main_centre_bank:
                // The bank item opens the bill screen, whose tabs list recharge and withdrawal
                // records.
                startActivity(new Intent(this, BillActivity.class));
                break;
            case R.id.fragment_main_centre_message:
                startActivity(new Intent(this, MessageActivity.class));
                break;
            case R.id.fragment_main_centre_seting:
                startActivity(new Intent(this, SetingActivity.class));
                break;
            case R.id.fragment_main_centre_talking:
                // Without a waybill the screen sends feedback.
                startActivity(new Intent(this, ComplainActivity.class));
                break;
        }
    }

    /**
     *
     * 点击事件处理
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tab and step ids switch content in place; the other buttons each open a separate
            // activity.
            switch (v.getId()) {
                case R.id.activity_main_tab_home:
                    showPage(0);
                    break;
                case R.id.activity_main_tab_waybill:
                    showPage(1);
                    break;
                case R.id.activity_main_tab_centre:
                    showPage(2);
                    break;
                case R.id.activity_main_waybill_step1:
                    showStep(0);
                    break;
                case R.id.activity_main_waybill_step2:
                    showStep(1);
                    break;
                case R.id.activity_main_cargo:
                    startActivity(new Intent(MainActivity.this, CargoActivity.class));
                    break;
                case R.id.activity_main_release:
                    startActivity(new Intent(MainActivity.this, ReleaseActivity.class));
                    break;
                case R.id.activity_main_record:
                    startActivity(new Intent(MainActivity.this, RecordActivity.class));
                    break;
                case R.id.activity_main_message:
                    // This button and the centre's message item open the same MessageActivity.
                    startActivity(new Intent(MainActivity.this, MessageActivity.class));
                    break;
            }
        }
    };
}
