/*
 * Shows the vehicle types in a dialog-like list sized to a share of the screen and returns the
 * tapped one to the caller. onCreate resizes the root layout, fills the RecyclerView from
 * queryTypes and wires the back button. Tapping a row calls onItemClick, which puts the chosen
 * CargoType2 in the result under "entity" with RESULT_OK and finishes. The back button finishes
 * without setting a result, so the caller gets the default canceled result.
 */
package com.Valrerel.Carry_O.Activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.adapter.GeneralListAdapter;
import com.Valrerel.Carry_O.dao.VehicleTypeDao;
import com.Valrerel.Carry_O.model.CargoType2;

import java.util.ArrayList;
import java.util.List;

/**
 * Class  : VTypeActivity
 * Desc   : 车型要求选择活动
 */
public class VTypeActivity extends AppCompatActivity implements GeneralListAdapter.OnItemClickListener {
    /**
     * 生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vtype);

        adjustLayoutSize();
        setupRecycler();
        bindListeners();
    }

    /**
     * 选用回调
     */
    @Override
    public void onItemClick(CargoType2 item) {
        Bundle bundle = new Bundle();
        // Passed as a Serializable, so CargoType2 must be serializable, and the caller receives a
        // copy of it rather than this instance.
        bundle.putSerializable("entity", item);

        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }

    /**
     * 列表的数据: 车型表
     */
    protected List<? extends CargoType2> queryTypes() {
        // Protected and typed as a list of any CargoType2 subtype, so a subclass can list a
        // different table by overriding only this method; the layout, the sizing and the result
        // handling stay the same.
        return VehicleTypeDao.getInstance().getAll();
    }

    /**
     * 调整布局尺寸
     */
    private void adjustLayoutSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        LinearLayout layout = (LinearLayout) findViewById(R.id.activity_vtype_root);

        // Example: on a 1080×1920 screen the root becomes 928×1344 (1080×0.86 = 928.8, truncated;
        // 1920×0.7 = 1344). The params are edited in place during onCreate, before the first
        // layout pass reads them.
        layout.getLayoutParams().width = (int) (point.x * 0.86);
        layout.getLayoutParams().height = (int) (point.y * 0.7);
    }

    /**
     * 设置列表
     */
    private void setupRecycler() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_vtype_recyclerview);

        // queryTypes returns a wildcard list, which is copied into a new ArrayList<CargoType2> to
        // match the element type the adapter is built with.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 表中 id 0 一行即"不限"
        recyclerView.setAdapter(new GeneralListAdapter(new ArrayList<CargoType2>(queryTypes()), this));
    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        findViewById(R.id.activity_vtype_back).setOnClickListener(clickListener);
    }

    /**
     * 监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_vtype_back:
                    finish();
                    break;
            }
        }
    };
}
