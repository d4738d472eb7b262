/*
 * Shows recharge (type 0) or withdrawal (type 1) payment records in a pull-to-refresh list fetched
 * from UserClient in pages of 10. Each refresh or load-more builds its own Handler, which receives
 * the reply, updates the shared records list, sets the no-more flag from arg1 and stops the
 * matching spinner. Only a successful refresh replaces the list and reports emptiness to the
 * ResultCallback. Taps from BillAdapter go to a listener set with setListener.
 */
package com.Valrerel.Carry_O.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;

import com.Valrerel.Carry_O.Client.BaseClient;
import com.Valrerel.Carry_O.Client.UserClient;
import com.Valrerel.Carry_O.Expand.ApplicationEx;
import com.Valrerel.Carry_O.Expand.DividerDecoration;
import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.adapter.BillAdapter;
import com.Valrerel.Carry_O.callback.ResultCallback;
import com.Valrerel.Carry_O.model.PayRecord;
import com.Valrerel.XRecyclerView.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付记录控制器
 *  - 涉及网络请求，按记录类型请求充值或提现记录
 * */
public class PayRecordController implements BillAdapter.OnBillClickListener, XRecyclerView.LoadingListener {

    private String className = getClass().getName();

    private Context context;
    private XRecyclerView recyclerView;
    private BillAdapter adapter;
    private LinearLayoutManager layoutManager;
    private BillAdapter.OnBillClickListener listener;
    private ResultCallback emptyListener;
    /**
     * Taken from the application manager when the controller is built, so the manager must exist
     * by then.
     */
    private UserClient userClient = ApplicationEx.getManager().getUserClient();

    /**
     * Only 0 and 1 start a request, so any other value never loads or completes a spinner.
     */
    private int recordType;//记录类型
    private List<PayRecord> records = new ArrayList<PayRecord>();

    public PayRecordController(Context context, XRecyclerView recycler, int recordType, ResultCallback listener) {
        this.context = context;
        this.recyclerView = recycler;
        this.emptyListener = listener;
        this.recordType = recordType;
        initRecycler();

        // Called after initRecycler, because the reply handler notifies the adapter created there.
        onRefresh();//首次更新
    }

    @Override
    public void onRefresh() {
        // onRefresh loads the first page and replaces the list.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case BaseClient.STATE_GLOBAL_SUCCEED://网络获取成功
                        // The list is cleared only on success, so a failed refresh keeps the rows
                        // already shown.
                        records.clear();
                        List<PayRecord> payEntities = (List<PayRecord>) msg.obj;
                        for (PayRecord payEntity : payEntities)
                            records.add(payEntity);

                        // The reply's arg1 is 0 when more pages exist and 1 at the end, which
                        // toggles the list's load-more footer.
                        switch (msg.arg1) {
                            case 0://还有消息
                                recyclerView.setNoMore(false);
                                break;
                            case 1://没有消息了
                                recyclerView.setNoMore(true);
                                break;
                        }

                        if (emptyListener != null) emptyListener.onResultDetailed(records.isEmpty(), "空空如也...", "下拉刷新重试");
                        recyclerView.refreshComplete();
                        adapter.notifyDataSetChanged();

                        break;
                    // On failure the spinner is stopped but the records and the no-more flag stay
                    // unchanged.
                    case BaseClient.STATE_GLOBAL_FAILURE:
                        recyclerView.refreshComplete();
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
        //有记录类型区分
        switch (recordType) {
            case 0:
                userClient.rechargeList(0, 10, handler);
                break;
            case 1:
                userClient.withdrawList(0, 10, handler);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Successful pages are appended, and the empty callback is not called here.
                    case BaseClient.STATE_GLOBAL_SUCCEED://网络获取成功
                        List<PayRecord> payEntities = (List<PayRecord>) msg.obj;
                        for (PayRecord payEntity : payEntities)
                            records.add(payEntity);

                        switch (msg.arg1) {
                            case 0://还有消息
                                recyclerView.setNoMore(false);
                                break;
                            case 1://没有消息了
                                recyclerView.setNoMore(true);
                                break;
                        }

                        recyclerView.loadMoreComplete();
                        adapter.notifyDataSetChanged();

                        break;
                    case BaseClient.STATE_GLOBAL_FAILURE:
                        recyclerView.loadMoreComplete();
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
        //有记录类型区分
        switch (recordType) {
            case 0:
                // The page index is the number of full pages already held. For example, 20 records
                // request page 2.
                userClient.rechargeList(records.size() / 10, 10, handler);
                break;
            case 1:
                userClient.withdrawList(records.size() / 10, 10, handler);
                break;
        }
    }

    /**
     * 点击事件
     * */
    @Override
    public void onBillClick(PayRecord bill) {
        // Forwards to the listener from setListener, which must be set before any row is tapped.
        listener.onBillClick(bill);
    }

    public void setListener(BillAdapter.OnBillClickListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化信息列表
     * */
    private void initRecycler() {
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(22);
        recyclerView.setLoadingListener(this);
        recyclerView.setHasFixedSize(true);
        // The adapter shares the records list, so the handlers' add and clear calls plus
        // notifyDataSetChanged update the display.
        adapter = new BillAdapter(records, this, recordType);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.general_massage_partline));
    }
}
