/*
 * Shows the recharge record list. It builds a PayRecordController on its recycler view with record
 * type 0 and a loading tip, then passes each record click from the controller up to the hosting
 * activity. That activity must implement BillAdapter.OnBillClickListener.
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

public class BillRechargeFragment extends Fragment implements BillAdapter.OnBillClickListener{
    private String tag = this.getClass().getName();
    private PayRecordController recordController;
    private XRecyclerView recyclerView;
    private GeneralTipView loadingView;

    private BillAdapter.OnBillClickListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bill_recharge,container,false);
        bindViews(view);
        initAdapter();
        return view;
    }

    /**
     * The activity is cast at attach time. If it lacks the interface, a ClassCastException is
     * thrown with a clearer message, instead of onBillClick failing later.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            listener = (BillAdapter.OnBillClickListener)context;
        }catch (ClassCastException e){
            throw new ClassCastException("BillActivity must implement BillAdapter.OnBillClickListener");
        }
    }

    /**
     * Called by the controller for a tapped record. It only forwards the record to the activity.
     */
    @Override
    public void onBillClick(PayRecord record) {
        listener.onBillClick(record);
    }

    private void bindViews(View view){
        loadingView = new GeneralTipView(view,"正在获取...");
        recyclerView = (XRecyclerView)view.findViewById(R.id.fragment_bill_recharge_xrecyclerview);
    }

    private void initAdapter(){
        // 0: 充值记录
        recordController = new PayRecordController(getContext(),recyclerView, 0,loadingView);
        // The fragment itself is the controller's listener, so record taps route through
        // onBillClick to the activity.
        recordController.setListener(this);
    }
}
