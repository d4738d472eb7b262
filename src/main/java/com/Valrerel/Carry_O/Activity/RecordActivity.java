/*
 * Lists waybills of one type, 6, in a pull-to-refresh list. Loading is done by WaybillController,
 * and it reports back by sending message codes to the handler, which ends the list's refresh or
 * load-more state. Item events come back through WaybillAdapter.WaybillClickListener. A call opens
 * the dialer. The operation button opens the evaluation screen for state 7 and shows a toast for
 * state 8. A row opens the detail screen.
 */
package com.Valrerel.Carry_O.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.Valrerel.Carry_O.Expand.ApplicationEx;
import com.Valrerel.Carry_O.Expand.GeneralTipView;
import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.adapter.WaybillAdapter;
import com.Valrerel.Carry_O.controller.WaybillController;
import com.Valrerel.Carry_O.model.Waybill;
import com.Valrerel.XRecyclerView.XRecyclerView;

public class RecordActivity extends AppCompatActivity implements WaybillAdapter.WaybillClickListener, XRecyclerView.LoadingListener {
    /* 组件*/
    private XRecyclerView recyclerView;
    private WaybillController controller;
    private GeneralTipView loadingDialog;

    /**
     * variable*/
    private String className=getClass().getName();
    /**
     * Built on the main thread as a field, so its messages run on the main looper where the list
     * may be touched. Codes 10 and 11 both end a refresh, and 20 and 21 both end a load-more.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 10:
                    recyclerView.refreshComplete();
                    break;

                case 11:
                    recyclerView.refreshComplete();
                    break;

                case 20:
                    recyclerView.loadMoreComplete();
                    break;

                case 21:
                    recyclerView.loadMoreComplete();

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        initToolbar();
        // Must run before initController, which takes the recycler view and the loading dialog.
        initRecycler();
        initController();
        bindListeners();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Refresh and load-more use the same type, 6, that the controller is built with and that
        // the detail screen receives. onCreate calls this once to load the first page.
        controller.refreshByType(6, handler);
    }

    @Override
    public void onLoadMore() {
        controller.loadMoreByType(6, handler);
    }

    @Override
    public void onHeaderClick(Waybill waybill) {

    }

    @Override
    public void onCallClick(Waybill waybill) {
        if(ApplicationEx.getManager().checkAvailable(this)) {

            // 打电话
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + waybill.getUser().getPhone()));
            startActivity(intent);
        }
    }

    @Override
    public void onOperationClick(Waybill waybill) {
        if(ApplicationEx.getManager().checkAvailable(this)){
            // 判定订单状态
            switch (waybill.getState()){
                case 7: //完成,评论
                    Intent intentEvaluate = new Intent();
                    Bundle bundleEvaluate = new Bundle();
                    bundleEvaluate.putSerializable("entity", waybill);
                    intentEvaluate.putExtras(bundleEvaluate);
                    intentEvaluate.setClass(this, EvaluateActivity.class);
                    startActivity(intentEvaluate);
                    break;

                case 8: //取消,提示
                    Toast.makeText(this,  "该运单已取消,禁止操作.",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    public void onItemClick(Waybill waybill) {
        Intent intent=new Intent();
        Bundle bundle=new Bundle();
        bundle.putSerializable("entity", waybill);
        // The detail screen gets the same list type as this one, alongside the waybill.
        bundle.putInt("type", 6);
        intent.putExtras(bundle);
        intent.setClass(this, CInfoActivity.class);
        startActivity(intent);
    }

    /**
     *
     * 初始化Toolbar
     */
    private void initToolbar(){
        Toolbar toolbar=(Toolbar)findViewById(R.id.activity_record_toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     *
     * 初始化XRecyclerView
     */
    private void initRecycler(){
        loadingDialog=new GeneralTipView(this, "正在获取...");
        recyclerView = (XRecyclerView)findViewById(R.id.activity_record_xrecyclerview);
        recyclerView.setLoadingListener(this);
    }

    /**
     *
     * 初始化Controller
     */
    private void initController(){
        // The controller gets the recycler view and its list type, this activity as item listener,
        // and the loading dialog as state listener.
        controller = new WaybillController(this, recyclerView, 6);
        controller.setListener(this);
        controller.setStateListener(loadingDialog);
    }


    /**
     *
     * 绑定监听事件
     */
    private void bindListeners(){
        findViewById(R.id.activity_record_back).setOnClickListener(clickListener);
    }


    /**
     *
     * 点击事件处理
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.activity_record_back:
                    finish();
                    break;
            }
        }
    };

}
