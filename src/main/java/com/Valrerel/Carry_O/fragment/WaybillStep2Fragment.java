/*
 * Shows the type-5 waybill list and lets the user ask to finish a waybill from its operation
 * button. Refresh, load-more and list state go through a WaybillController built on the view's
 * XRecyclerView, with list replies arriving on the handler, while call, item and header clicks go
 * to the host activity, which must implement WaybillClickListener. A finish request passes a login
 * check and a confirm dialog, then calls the controller's client with its own handler, and a
 * single progress dialog shown for it is dismissed by both handlers.
 */
package com.Valrerel.Carry_O.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.Valrerel.Carry_O.Client.BaseClient;
import com.Valrerel.Carry_O.Client.WaybillClient;
import com.Valrerel.Carry_O.Expand.ApplicationEx;
import com.Valrerel.Carry_O.Expand.GeneralTipView;
import com.Valrerel.Carry_O.Expand.MessageDialog;
import com.Valrerel.Carry_O.Expand.ProgressDialog;
import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.adapter.WaybillAdapter;
import com.Valrerel.Carry_O.controller.WaybillController;
import com.Valrerel.Carry_O.model.Waybill;
import com.Valrerel.XRecyclerView.XRecyclerView;

public class WaybillStep2Fragment extends Fragment implements WaybillAdapter.WaybillClickListener, XRecyclerView.LoadingListener {
    private String logTag = this.getClass().getName();
    private XRecyclerView recyclerView;
    private ProgressDialog progressDialog;
    private WaybillController waybillController;
    private GeneralTipView loadingView;
    private WaybillAdapter.WaybillClickListener listener;

    /**
     * Codes 10 and 11 end a refresh and 20 and 21 end a load-more; every message, listed or not,
     * then dismisses the progress dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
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
                    break;
            }
            progressDialog.dismiss();
        }
    };

    public WaybillStep2Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_waybill_step2, container, false);
        initView(view);
        initAdapter();
        // The progress dialog is built before the first refresh so that the list handler, which
        // dismisses it on every message, finds the field set.
        initProgressDialog();
        onRefresh();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement WaybillClickListener fails here with a
            // ClassCastException naming the host.
            listener = (WaybillAdapter.WaybillClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnWaybillClickListener");
        }
    }

    @Override
    public void onRefresh() {
        waybillController.refreshByType(5, handler);
    }

    @Override
    public void onLoadMore() {
        waybillController.loadMoreByType(5, handler);
    }

    @Override
    public void onCallClick(Waybill waybill) {
        if (listener != null)
            listener.onCallClick(waybill);
    }

    @Override
    public void onOperationClick(final Waybill waybill) {
        // Nothing happens unless checkLoggedIn passes. Only states 4 and 6 get a response; other
        // states are ignored.
        if (ApplicationEx.getManager().checkLoggedIn(getContext())) {
            switch (waybill.getState()) {
                case 4:
                    // State 4 asks for confirmation first; nothing is sent if the user taps cancel
                    // or the dialog is closed without a choice.
                    MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(getContext());
                    builder.setTitle("提示")
                            .setMessage("确认结束吗?")
                            .setPositiveButton("继续结束", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The confirm dialog closes before the request starts, and the
                                    // progress dialog is shown right after finish is called; the
                                    // reply handler hides it for every code, including ones not
                                    // listed.
                                    dialog.dismiss();
                                    waybillController.getClient().finish(waybill, new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);
                                            switch (msg.what) {
                                                case BaseClient.STATE_GLOBAL_SUCCEED:
                                                    // Success and failure both redraw the list from the
                                                    // adapter's current data; only the toast text
                                                    // differs.
                                                    waybillController.getAdapter().notifyDataSetChanged();
                                                    // Toasts use the application context, so they can
                                                    // still be shown if the fragment has detached before
                                                    // the reply arrives.
                                                    Toast.makeText(ApplicationEx.getAppContext(), "发起成功,请等待货主同意.", Toast.LENGTH_SHORT).show();
                                                    break;
                                                case BaseClient.STATE_GLOBAL_FAILURE:
                                                    waybillController.getAdapter().notifyDataSetChanged();
                                                    Toast.makeText(ApplicationEx.getAppContext(), "发起失败.请稍后重试.", Toast.LENGTH_SHORT).show();
                                                    break;
                                                // A finish error only shows a toast asking the user
                                                // to refresh and retry; unlike the other two codes,
                                                // the list is not redrawn.
                                                case WaybillClient.STATE_FINISH_ERROR:
                                                    Toast.makeText(ApplicationEx.getAppContext(), "运单状态已经更新,请刷新后重试.", Toast.LENGTH_SHORT).show();
                                                    break;
                                            }
                                            progressDialog.dismiss();
                                        }
                                    });
                                    progressDialog.show();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                    break;
                case 6:
                    // State 6 sends no request; the long toast says a finish was already requested
                    // and that the order completes on its own after 24 hours if the other party
                    // does nothing.
                    Toast.makeText(getContext(), "您已申请结束运单,请勿重复提交.如货主未操作,订单将在24小时后自动完成.", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    @Override
    public void onItemClick(Waybill waybill) {
        if (listener != null)
            listener.onItemClick(waybill);
    }

    @Override
    public void onHeaderClick(Waybill waybill) {
        if (listener != null)
            listener.onHeaderClick(waybill);
    }

    private void initView(View view) {
        loadingView = new GeneralTipView(view, "正在获取...");
        // The fragment itself receives the pull-to-refresh and load-more callbacks.
        recyclerView = view.findViewById(R.id.fragment_waybill_step2_xrecyclerview);
        recyclerView.setLoadingListener(this);
    }

    private void initAdapter() {
        // Type 5 here matches the value passed in onRefresh and onLoadMore.
        waybillController = new WaybillController(getContext(), recyclerView, 5);
        waybillController.setListener(this);
        waybillController.setStateListener(loadingView);
    }

    private void initProgressDialog() {
        // Built once and shared by the list handler and every finish request, so one request's
        // reply can dismiss a dialog shown for another.
        progressDialog = new ProgressDialog.ProgressDialogBuilder(getContext())
                .setMessage("正在处理中...")
                .create();
    }
}
