/*
 * Shows the type-4 waybill list in an XRecyclerView whose data and paging are run by a
 * WaybillController. Pull-to-refresh and load-more requests go to the controller together with the
 * handler, whose messages end the matching indicator. Call, item and header clicks are forwarded
 * to the host activity, which must implement WaybillClickListener, and the first page is requested
 * as soon as the view is built.
 */
package com.Valrerel.Carry_O.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.Expand.GeneralTipView;
import com.Valrerel.Carry_O.adapter.WaybillAdapter;
import com.Valrerel.Carry_O.controller.WaybillController;
import com.Valrerel.Carry_O.model.Waybill;
import com.Valrerel.XRecyclerView.XRecyclerView;

public class WaybillStep1Fragment extends Fragment implements WaybillAdapter.WaybillClickListener,
        XRecyclerView.LoadingListener {
    private String logTag = this.getClass().getName();
    private XRecyclerView recyclerView;
    private WaybillController waybillController;
    private GeneralTipView loadingView;
    private WaybillAdapter.WaybillClickListener listener;

    /**
     * Created while the fragment is built, so messages run on that thread's looper; codes 10 and
     * 11 both end a refresh and 20 and 21 both end a load-more, so the two codes of a pair are not
     * told apart here, and any other code is ignored.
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
        }
    };

    public WaybillStep1Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_waybill_step1, container, false);
        // Order matters: initAdapter hands recyclerView and loadingView to the controller, and
        // onRefresh calls the controller, so each step needs the one before it.
        initView(view);
        initAdapter();
        onRefresh();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement WaybillClickListener fails here with a
            // ClassCastException naming the host, before the list is built.
            listener = (WaybillAdapter.WaybillClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnWaybillClickListener");
        }
    }

    @Override
    public void onRefresh() {
        waybillController.refreshByType(4, handler);
    }

    @Override
    public void onLoadMore() {
        waybillController.loadMoreByType(4, handler);
    }

    @Override
    public void onCallClick(Waybill waybill) {
        // listener is set in onAttach; the check keeps a click from failing while it is still
        // null.
        if (listener != null)
        listener.onCallClick(waybill);
    }

    @Override
    public void onOperationClick(Waybill waybill) {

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
        loadingView = new GeneralTipView(view,"正在获取...");
        recyclerView = view.findViewById(R.id.fragment_waybill_step1_xrecyclerview);
        // The fragment itself receives the pull-to-refresh and load-more callbacks below.
        recyclerView.setLoadingListener(this);
    }

    private void initAdapter() {
        // Type 4 here matches the value passed in onRefresh and onLoadMore.
        waybillController = new WaybillController(getContext(), recyclerView, 4);
        waybillController.setListener(this);
        // The tip view created in initView becomes the controller's state listener.
        waybillController.setStateListener(loadingView);
    }
}
