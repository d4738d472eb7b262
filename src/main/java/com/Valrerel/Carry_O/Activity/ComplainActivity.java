/*
 * Lets the user write a complaint or general feedback and send it through TalkingClient.
 * readIntent takes an optional ShipperEntity under "uentity" and an optional Waybill under
 * "wentity". On submit, a present waybill sends the text as a complaint naming that shipper and
 * waybill; otherwise the text goes out as plain feedback. Both calls reply through handler, which
 * toasts and closes the screen on STATE_GLOBAL_SUCCEED and toasts a retry message for every other
 * code, leaving the typed text in place.
 */
package com.Valrerel.Carry_O.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.Valrerel.Carry_O.Client.BaseClient;
import com.Valrerel.Carry_O.Client.TalkingClient;
import com.Valrerel.Carry_O.Expand.ApplicationEx;
import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.model.ShipperEntity;
import com.Valrerel.Carry_O.model.Waybill;

/**
 * Class  : ComplainActivity
 * Desc   : 投诉/反馈活动. 带运单时投诉该运单的货主, 不带运单时提交意见反馈.
 */
public class ComplainActivity extends AppCompatActivity {
    /**
     * One client is created in onCreate and reused for every press of submit.
     */
    private TalkingClient   client;
    private ShipperEntity   shipper;
    private Waybill         waybill;

    private EditText        contentEdit;

    /**
     * Created on the main thread, so replies may touch the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BaseClient.STATE_GLOBAL_SUCCEED:
                    Toast.makeText(ApplicationEx.getAppContext(), "提交成功,感谢您的反馈.", Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                default:
                    Toast.makeText(ApplicationEx.getAppContext(), "提交失败,请稍后重试.", Toast.LENGTH_SHORT).show();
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
        setContentView(R.layout.activity_complain);

        client = new TalkingClient();

        readIntent();
        initToolbar();
        bindViews();
        bindListeners();
    }

    /**
     * 读取传递的数据, 两者都可缺省
     */
    private void readIntent() {
        Bundle bundle = getIntent().getExtras();
        // With no extras at all both fields stay null, so submit falls back to feedback.
        if (bundle == null)
            return;
        try {
            shipper = (ShipperEntity) bundle.getSerializable("uentity");
            waybill = (Waybill) bundle.getSerializable("wentity");

        } catch (ClassCastException e) {
            // A wrong extra type is rethrown with a message naming both expected keys and their
            // types.
            throw new ClassCastException(toString() + " must put uentity on ShipperEntity and wentity on Waybill");
        }
    }

    /**
     * 初始化Toolbar
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_complain_toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        contentEdit     = (EditText) findViewById(R.id.activity_complain_edittext);
    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        findViewById(R.id.activity_complain_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_complain_submit).setOnClickListener(clickListener);
    }

    /**
     * 监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_complain_back:
                    finish();
                    break;

                case R.id.activity_complain_submit:
                    // The text is taken exactly as typed, without trimming.
                    String content = contentEdit.getText().toString();
                    // Only the waybill decides the branch; the shipper is passed along just as it
                    // was read from the intent.
                    if (waybill != null)
                        client.complain(shipper, waybill, content, handler);
                    else
                        client.submit(content, handler);
                    break;
            }
        }
    };
}
