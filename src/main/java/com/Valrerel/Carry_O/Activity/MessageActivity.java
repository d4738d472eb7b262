/*
 * Lists the locally stored push messages of type 0 and opens a dialog with a message's title and
 * text when a row is tapped. onCreate sets up the toolbar, finds the views and wires the back
 * button before it builds the MessageController, because the controller is handed the list view
 * and the tip view and starts loading as soon as it exists. The activity then registers itself
 * with the controller as the MessageClickListener, so taps on rows arrive in onMessageClick as
 * InboxMessage objects.
 */
package com.Valrerel.Carry_O.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.Valrerel.Carry_O.Expand.GeneralTipView;
import com.Valrerel.Carry_O.Expand.MessageDialog;
import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.adapter.MessageAdapter;
import com.Valrerel.Carry_O.controller.MessageController;
import com.Valrerel.Carry_O.model.InboxMessage;
import com.Valrerel.XRecyclerView.XRecyclerView;

/**
 * 消息: 本地保存的推送消息列表,点击显示消息内容.
 */
public class MessageActivity extends AppCompatActivity implements MessageAdapter.MessageClickListener {

    /* 组件*/
    private XRecyclerView recyclerView;
    private GeneralTipView tipView;
    private MessageController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initToolbar();
        bindViews();
        bindListeners();
        // The controller loads the first page while it is built. Type 0: pushes without a "type"
        // (waybill pushes are 204, shown by ReleaseActivity).
        controller = new MessageController(this, recyclerView, 0, tipView);
        controller.setListener(this);
    }

    /**
     *
     * 初始化Toolbar
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_message_toolbar);
        setSupportActionBar(toolbar);
    }

    private void bindViews() {
        // The tip view is created here with its loading text rather than found in the layout, and
        // it is passed to the controller in onCreate.
        tipView = new GeneralTipView(this, "正在获取...");
        recyclerView = (XRecyclerView) findViewById(R.id.activity_message_xrecyclerview);
    }

    /**
     *
     * 绑定点击事件监听器
     */
    private void bindListeners() {
        findViewById(R.id.activity_message_back).setOnClickListener(clickListener);
    }

    @Override
    public void onMessageClick(InboxMessage message) {
        // A new dialog is built on every tap from the tapped message alone, so the activity keeps
        // no dialog state between taps.
        MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(this);
        builder.setTitle(message.getTitle());
        builder.setMessage(message.getInfo());
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The only button just closes the dialog and changes nothing else.
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     *
     * 点击事件处理
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the activity's clickable views and dispatches on the view id.
            // Field initializers run at construction, before onCreate, so the listener already
            // exists when bindListeners uses it.
            switch (v.getId()) {
                case R.id.activity_message_back:
                    finish();
                    break;
            }
        }
    };
}
