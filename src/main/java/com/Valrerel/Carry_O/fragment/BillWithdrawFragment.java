/*
 * Shows the withdrawal record list in the same way as the recharge list. It builds a
 * PayRecordController with record type 1 and a loading tip, and forwards each record click to the
 * hosting activity, which must implement BillAdapter.OnBillClickListener.
 */
package com.Valrerel.Carry_O.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Valrerel.Carry_O.Expand.GeneralTipView;
import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.adapter.BillAdapter;
import com.Valrerel.Carry_O.controller.PayRecordController;
import com.Valrerel.Carry_O.model.PayRecord;
import com.Valrerel.XRecyclerView.XRecyclerView;

public class BillWithdrawFragment extends Fragment implements BillAdapter.OnBillClickListener{
    private PayRecordController recordController;
    private XRecyclerView recyclerView;
    private GeneralTipView loadingView;

    private BillAdapter.OnBillClickListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bill_withdraw,container,false);
        bindViews(view);
        initAdapter();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A plain cast: an activity that lacks the interface fails here with a bare
        // ClassCastException that has no custom message.
        listener = (BillAdapter.OnBillClickListener)context;
    }

    @Override
    public void onBillClick(PayRecord record) {
        listener.onBillClick(record);
    }

    private void bindViews(View view){
        loadingView = new GeneralTipView(view,"正在获取...");

        recyclerView = (XRecyclerView)view.findViewById(R.id.fragment_bill_withdraw_xrecyclerview);
    }

    private void initAdapter(){
        // 1: 提现记录
        recordController =  new PayRecordController(getContext(),recyclerView, 1,loadingView);
        // Record taps come back to onBillClick, which passes them on to the activity.
        recordController.setListener(this);
    }
}
