/*
 * Last step of location picking. Shows the host's current AddressInfo as a city name and an
 * address. Both the data and the step switching come from the host activity through ItemBinder and
 * StepPage.
 */
package com.Valrerel.Carry_O.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Valrerel.Carry_O.Activity.PositionActivity;
import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.callback.ItemBinder;
import com.Valrerel.Carry_O.model.AddressInfo;

/**
 * 选址第 3 步: 显示选定的位置
 */
public class ConfirmFragment extends Fragment implements PositionActivity.StepPage {

    private ItemBinder binder;
    private TextView nameText, addressText;

    public ConfirmFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement ItemBinder. Otherwise attaching fails at once with
            // a message naming the host.
            binder = (ItemBinder) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ItemBinder");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm, container, false);
        bindViews(view);
        // Views are filled as soon as they are made, so a setStep call that came before this still
        // ends with current data.
        showItem();
        return view;
    }

    @Override
    public void setStep(int type) {
        // Before onCreateView the TextViews are null, so the refresh is skipped here and done at
        // creation time.
        if (nameText != null) showItem();
    }

    private void bindViews(View view) {
        nameText = (TextView) view.findViewById(R.id.fragment_confirm_name);
        addressText = (TextView) view.findViewById(R.id.fragment_confirm_address);
    }

    private void showItem() {
        // getCityName falls back to the name, and getAddress falls back to the name when no
        // detailed address is set.
        AddressInfo entity = binder.getItem();
        nameText.setText(entity.getCityName());
        addressText.setText(entity.getAddress());
    }
}
