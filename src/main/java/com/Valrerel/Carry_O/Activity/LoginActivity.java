/*
 * Logs a user in with a phone number and an SMS code through the shared UserController. The phone
 * box is prefilled with the saved phone. The send button requests a code with smsHandler and the
 * submit button logs in with loginHandler, both reading the phone as typed at the moment of the
 * click. After a successful login the device info is submitted before the screen closes. Failures
 * toast the server's message when the reply carries one.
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
import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.controller.UserController;

/**
 * 登录: 手机号与短信验证码.登录成功后提交设备信息并关闭.
 */
public class LoginActivity extends AppCompatActivity {

    /* 组件*/
    private EditText phoneEdit;
    private EditText codeEdit;

    /**
     * One shared instance, taken when the activity is built, serves the prefill, the SMS request
     * and the login.
     */
    private UserController userController = UserController.getInstance();

    /**
     * 发送验证码的结果. Failures carry the server's message in msg.obj; a failure without one was
     * already reported by the global handler.
     */
    private Handler smsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Success only confirms the request; the code itself arrives by SMS and is typed
                // into codeEdit.
                case BaseClient.STATE_GLOBAL_SUCCEED:
                    Toast.makeText(LoginActivity.this, "验证码已发送,请注意查收.", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    if (msg.obj != null) {
                        Toast.makeText(LoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * 登录的结果
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BaseClient.STATE_GLOBAL_SUCCEED:
                    // Called only on success and before finish, so a failed attempt never triggers
                    // it.
                    userController.submitDevice();
                    Toast.makeText(LoginActivity.this, "登录成功.", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    if (msg.obj != null) {
                        Toast.makeText(LoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initToolbar();
        bindViews();
        bindListeners();
    }

    /**
     *
     * 初始化Toolbar
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_login_toolbar);
        setSupportActionBar(toolbar);
    }

    private void bindViews() {
        phoneEdit = (EditText) findViewById(R.id.activity_login_phone);
        codeEdit = (EditText) findViewById(R.id.activity_login_code);
        // Prefills the phone from UserController, so a returning user only needs a new code.
        phoneEdit.setText(userController.getSavedPhone());
    }

    /**
     *
     * 绑定点击事件监听器
     */
    private void bindListeners() {
        findViewById(R.id.activity_login_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_login_send).setOnClickListener(clickListener);
        findViewById(R.id.activity_login_submit).setOnClickListener(clickListener);
    }

    /**
     *
     * 点击事件处理
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Read on every click, even back, so send and submit both use the current text.
            String phone = phoneEdit.getText().toString();
            switch (v.getId()) {
                case R.id.activity_login_back:
                    finish();
                    break;
                case R.id.activity_login_send:
                    // An invalid phone is refused by the server, whose message smsHandler shows.
                    userController.sendSms(phone, smsHandler);
                    break;
                case R.id.activity_login_submit:
                    // Phone and code go to UserController as typed, without trimming, and the
                    // result arrives on loginHandler.
                    userController.login(phone, codeEdit.getText().toString(), loginHandler);
                    break;
            }
        }
    };
}
