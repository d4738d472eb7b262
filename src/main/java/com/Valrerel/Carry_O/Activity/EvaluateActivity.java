/*
 * Lets the user rate a waybill with a RatingBar and send the rating through
 * WaybillClient.evaluate. The Waybill comes from the intent extras under "entity". The reply
 * arrives on handler. On success it toasts, sets RESULT_OK and closes so the caller can react;
 * every other code only toasts and keeps the screen open for another try.
 */
package com.Valrerel.Carry_O.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

import com.Valrerel.Carry_O.Client.BaseClient;
import com.Valrerel.Carry_O.Client.WaybillClient;
import com.Valrerel.Carry_O.Expand.ApplicationEx;
import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.model.Waybill;

/**
 * Class  : EvaluateActivity
 * Desc   : 运单评价活动
 */
public class EvaluateActivity extends AppCompatActivity {
    /**
     * Created in onCreate before readIntent; one instance serves every submit.
     */
    private WaybillClient   client;
    private Waybill         waybill;

    private RatingBar       ratingBar;

    /**
     * Created on the main thread, so replies may touch the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BaseClient.STATE_GLOBAL_SUCCEED:
                    Toast.makeText(ApplicationEx.getAppContext(), "评价成功.", Toast.LENGTH_SHORT).show();
                    // RESULT_OK is set only here; leaving by the back button finishes without a
                    // result.
                    setResult(RESULT_OK);
                    finish();
                    break;

                default:
                    Toast.makeText(ApplicationEx.getAppContext(), "评价失败,请稍后重试.", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);

        client = new WaybillClient();

        readIntent();
        initToolbar();
        bindViews();
        bindListeners();
    }

    /**
     * 读取传递的数据
     */
    private void readIntent() {
        try {
            // getExtras() must not be null here. A missing bundle fails with a
            // NullPointerException, not the ClassCastException handled below.
            waybill = (Waybill) getIntent().getExtras().getSerializable("entity");

        } catch (ClassCastException e) {
            throw new ClassCastException(toString() + " must put entity on Waybill");
        }
    }

    /**
     * 初始化Toolbar
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_evaluate_toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        ratingBar       = (RatingBar) findViewById(R.id.activity_evaluate_ratingbar);
    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        findViewById(R.id.activity_evaluate_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_evaluate_submit).setOnClickListener(clickListener);
    }

    /**
     * 监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_evaluate_back:
                    finish();
                    break;

                case R.id.activity_evaluate_submit:
                    // The cast drops any fraction of the rating, so a bar reading 3.5 is sent as
                    // 3.
                    client.evaluate(waybill, (int) ratingBar.getRating(), handler);
                    break;
            }
        }
    };
}
