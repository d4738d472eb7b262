/*
 * Hosts the real-name verification screen. onCreate sets the layout, installs the toolbar and
 * wires the back button. On a fresh start only, it adds AutonymShipperFragment into the content
 * container. That fragment does the submission and closes this screen itself, so the activity only
 * provides the container and the back action.
 */
package com.Valrerel.Carry_O.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.fragment.AutonymShipperFragment;

/**
 * 实名认证: 承载AutonymShipperFragment,提交成功后由它关闭本界面.
 */
public class AutonymActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autonym);
        initToolbar();
        bindListeners();
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_autonym_content, new AutonymShipperFragment())
                    .commit();
        }
    }

    /**
     *
     * 初始化Toolbar
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_autonym_toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     *
     * 绑定点击事件监听器
     */
    private void bindListeners() {
        findViewById(R.id.activity_autonym_back).setOnClickListener(clickListener);
    }

    /**
     *
     * 点击事件处理
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the back id is handled here; any other view given to this listener is ignored.
            switch (v.getId()) {
                case R.id.activity_autonym_back:
                    finish();
                    break;
            }
        }
    };
}
