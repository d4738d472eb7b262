/*
 * Shows the recharge screen with a toolbar. Its click listener closes the screen on back and shows
 * a fixed toast on next.
 */
package com.Valrerel.Carry_O.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.Valrerel.Carry_O.R;

public class RechargeActivity extends AppCompatActivity{

    /* variable*/
    private String className=getClass().getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        initToolbar();
        bindListeners();
    }

    /**
     *
     * 初始化Toolbar
     */
    private void initToolbar(){
        Toolbar toolbar=(Toolbar)findViewById(R.id.activity_recharge_toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     *
     * 绑定点击事件监听器
     */
    private void bindListeners(){
        // The toolbar is given the same listener, but its id matches no case in onClick, so
        // clicking it does nothing.
        findViewById(R.id.activity_recharge_toolbar).setOnClickListener(clickListener);
        findViewById(R.id.activity_recharge_next).setOnClickListener(clickListener);
        findViewById(R.id.activity_recharge_back).setOnClickListener(clickListener);
    }


    /**
     *
     * 点击事件处理
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_recharge_back:
                    finish();
                    break;
                case R.id.activity_recharge_next:
                    Toast.makeText(RechargeActivity.this, "当前版本已是最新版!",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

}
