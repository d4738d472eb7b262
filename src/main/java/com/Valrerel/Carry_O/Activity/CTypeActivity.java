/*
 * Shows every cargo type in a three-column grid inside a root layout sized from the screen, and
 * returns the one the user taps. onCreate reads the current selection, builds the list, sizes the
 * layout and attaches a TypeAdapter that calls onTypeSelected back. A tap returns the chosen
 * CargoType under "entity" with RESULT_OK, and the back view returns RESULT_CANCELED.
 */
package com.Valrerel.Carry_O.Activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.adapter.TypeAdapter;
import com.Valrerel.Carry_O.dao.CargoTypeDao;
import com.Valrerel.Carry_O.model.CargoType;

import java.util.ArrayList;
import java.util.List;

/**
 * Class  : CTypeActivity
 * Desc   : 货物类型选择活动
 */
public class CTypeActivity extends AppCompatActivity implements TypeAdapter.OnItemSelectListener {
    private String          className               = getClass().getName();

    private CargoTypeDao    typeManager;
    /**
     * Only the isAnyAllowed flag of this passed-in type is read; it decides whether an "any" entry
     * is offered.
     */
    private CargoType       selectedType;

    /**
     * The list is handed to the adapter as-is, so it must be fully built before setupRecycler
     * runs.
     */
    private List<CargoType> types;

    private RecyclerView    recyclerView;

    /**
     * 生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type);

        readEntity();
        loadTypes();
        adjustLayoutSize();
        setupRecycler();
        bindListeners();
    }


    /**
     * 子类型选用回调
     */
    @Override
    public void onTypeSelected(CargoType cargoType) {
        // Returns the tapped type under the same "entity" key this activity reads on input, then
        // closes.
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", cargoType);

        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }


    /**
     * 读取传递的数据
     */
    private void readEntity() {
        try {
            selectedType = (CargoType) getIntent().getExtras().getSerializable("entity");

        } catch (ClassCastException e) {
            throw new ClassCastException(toString() + " must put entity on VLengthEntity");
        }
    }

    /**
     * 加载子类型集合
     */
    private void loadTypes() {
        if(typeManager == null)
            typeManager = CargoTypeDao.getInstance();

        if(types == null)
            types = new ArrayList<>();
        types.clear();

        // When "any" is allowed, an extra entry with id 0, marked by asAny, goes first in the
        // grid.
        if(selectedType.isAnyAllowed()) {
            types.add(new CargoType().setId(0).asAny().setAnyAllowed(true));
        }

        List<CargoType> allTypes = typeManager.getAll();

        for(CargoType s : allTypes) {
            // Every type from the DAO gets the caller's flag copied in before it is listed, so all
            // entries carry the same isAnyAllowed value.
            s.setAnyAllowed(selectedType.isAnyAllowed());
            types.add(s);
        }
    }

    /**
     * 调整布局尺寸
     */
    private void adjustLayoutSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        LinearLayout layout = (LinearLayout) findViewById(R.id.activity_type_root);

        // The root takes 86% of the display width and 70% of its height, truncated: a 1080x1920
        // display gives 928 by 1344 pixels.
        layout.getLayoutParams().width = (int) (point.x * 0.86);
        layout.getLayoutParams().height = (int) (point.y * 0.7);
    }

    /**
     * 设置Recyclerview为网格布局
     */
    private void setupRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.activity_type_recycleview);

        // Three columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new TypeAdapter(types, this));
    }


    /**
     * 绑定监听
     */
    private void bindListeners() {
        findViewById(R.id.activity_type_back).setOnClickListener(clickListener);
    }

    /**
     * 监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_type_back:
                    // Back closes with RESULT_CANCELED and no data, unlike a selection.
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
            }
        }
    };
}
