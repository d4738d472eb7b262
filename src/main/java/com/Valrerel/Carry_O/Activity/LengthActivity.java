/*
 * Reuses the VTypeActivity screen for choosing a vehicle length. It changes the title text after
 * the parent has built the layout, and it supplies the length types from LengthTypeDao in place of
 * the parent's list.
 */
package com.Valrerel.Carry_O.Activity;

import android.os.Bundle;
import android.widget.TextView;

import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.dao.LengthTypeDao;
import com.Valrerel.Carry_O.model.CargoType2;

import java.util.List;

/**
 * Class  : LengthActivity
 * Desc   : 车长要求选择活动, 与车型选择同一列表, 数据来自车长表
 */
public class LengthActivity extends VTypeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.activity_vtype_title)).setText("车长要求");
    }

    @Override
    protected List<? extends CargoType2> queryTypes() {
        return LengthTypeDao.getInstance().getAll();
    }
}
