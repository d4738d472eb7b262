/*
 * Shows a shipper's profile: avatar, name or a not-verified notice, phone number and two badges.
 * It first renders the ShipperEntity passed in the intent under "entity", then renders again if
 * the server returns newer data. onCreate calls refreshView once and then asks the user client to
 * query the shipper by id, handing it the activity's Handler. When the handler receives
 * STATE_GLOBAL_SUCCEED, it replaces the shipper field with msg.obj and calls refreshView again.
 * refreshView reads only the shipper field and the bound views, so it must run after bindViews.
 */
package com.Valrerel.Carry_O.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.Valrerel.Carry_O.Client.BaseClient;
import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.controller.UserController;
import com.Valrerel.Carry_O.model.ShipperEntity;
import com.Valrerel.Library.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 货主信息: 显示传入的货主("entity"),再向服务器取最新资料刷新.
 */
public class UInfoActivity extends AppCompatActivity {

    /* 组件*/
    private CircleImageView headerImage;
    private TextView nameText;
    private TextView phoneText;
    private View autonymBadge;
    private View protectBadge;

    /**
     * Holds the intent's entity at first and is replaced as a whole by a successful query.
     * refreshView and the query in onCreate both dereference it, so the intent must carry it.
     */
    private ShipperEntity shipper;

    /**
     * Loading, an empty URI and a failed load all show the same default header drawable, so a
     * shipper without a headpic still gets a placeholder. Images are cached in memory and on disk.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.fragment_centre_header_normal)
            .showImageForEmptyUri(R.drawable.fragment_centre_header_normal)
            .showImageOnFail(R.drawable.fragment_centre_header_normal)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * queryShipper的结果: 0 时 msg.obj 为最新的ShipperEntity,失败时保持传入的资料
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the success code is handled. The cast assumes the client posts a ShipperEntity
            // as msg.obj with that code.
            switch (msg.what) {
                case BaseClient.STATE_GLOBAL_SUCCEED:
                    shipper = (ShipperEntity) msg.obj;
                    refreshView();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinfo);
        // Read before refreshView and the query below, since both use shipper.
        shipper = (ShipperEntity) getIntent().getSerializableExtra("entity");
        initToolbar();
        bindViews();
        bindListeners();
        refreshView();
        // Sent after the first refreshView, so the passed data is on screen while the request is
        // in flight. The result comes back through handler.
        UserController.getInstance().getUserClient().queryShipper(shipper.getId(), handler);
    }

    /**
     *
     * 初始化Toolbar
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_uinfo_toolbar);
        setSupportActionBar(toolbar);
    }

    private void bindViews() {
        headerImage = (CircleImageView) findViewById(R.id.activity_uinfo_header);
        nameText = (TextView) findViewById(R.id.activity_uinfo_name);
        phoneText = (TextView) findViewById(R.id.activity_uinfo_phone);
        autonymBadge = findViewById(R.id.activity_uinfo_autonym);
        protectBadge = findViewById(R.id.activity_uinfo_protect);
    }

    /**
     *
     * 绑定点击事件监听器
     */
    private void bindListeners() {
        findViewById(R.id.activity_uinfo_back).setOnClickListener(clickListener);
    }

    /**
     * 显示货主资料. 认证状态 3 为认证成功, 担保状态 1 显示担保标记.
     */
    private void refreshView() {
        ImageLoader.getInstance().displayImage(shipper.getHeadpic(), headerImage, displayOptions);
        // Example: with verifyState 2 the notice text replaces verifyName, and the real-name badge
        // below is hidden by the same test, so the name and the badge always agree.
        nameText.setText(shipper.getVerifyState() == 3 ? shipper.getVerifyName() : "尚未成功认证");
        phoneText.setText(shipper.getPhone());
        autonymBadge.setVisibility(shipper.getVerifyState() == 3 ? View.VISIBLE : View.GONE);
        // GONE rather than INVISIBLE, so a hidden badge takes up no space in the row.
        protectBadge.setVisibility(shipper.getGuaranteeStatus() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     *
     * 点击事件处理
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_uinfo_back:
                    finish();
                    break;
            }
        }
    };
}
