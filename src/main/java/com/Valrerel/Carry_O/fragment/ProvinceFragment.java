/*
 * List step of location picking, used for both provinces and cities. step chooses which geocode
 * rows loadItems fetches, and names is rebuilt in step with items, so a list position indexes both
 * lists. A click copies the tapped row into the host's shared AddressInfo and reports it through
 * ItemBinder.bindItem. A province click also records provinceCode, which a later city listing
 * reads.
 */
package com.Valrerel.Carry_O.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.Valrerel.Carry_O.Activity.PositionActivity;
import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.callback.ItemBinder;
import com.Valrerel.Carry_O.dao.GeocodeDao;
import com.Valrerel.Carry_O.model.AddressInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选址第 0 步列出省份, 第 1 步列出所选省份的城市. 选中的行复制进宿主的 entity (保留其 type 选址模式).
 */
public class ProvinceFragment extends Fragment implements PositionActivity.StepPage {

    private ItemBinder binder;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    /**
     * Holds the rows shown in the list. It is kept index-aligned with names.
     */
    private List<AddressInfo> items = new ArrayList<>();
    /**
     * The adapter shows this list directly, so it must only change in ways followed by
     * notifyDataSetChanged.
     */
    private List<String> names = new ArrayList<>();
    /**
     * Stays 0 until setStep is called. Any other value makes loadItems show an empty list.
     */
    private int step = 0;
    /** 第 0 步选中的省份, 第 1 步列出它的城市 (从地图退回时 entity 已是城市) */
    private int provinceCode;

    public ProvinceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            binder = (ItemBinder) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ItemBinder");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_province, container, false);
        bindViews(view);
        bindListeners();
        loadItems();
        return view;
    }

    /**
     * 0 省份, 1 城市. 视图未创建时记下, 创建后加载
     */
    @Override
    public void setStep(int type) {
        step = type;
        if (listView != null) loadItems();
    }

    private void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.fragment_province_listview);
        // The adapter is bound to the names list itself, so loadItems refills that list instead of
        // replacing it.
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        listView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position comes from the adapter over names, which is valid for items only while
            // both lists are rebuilt together.
            AddressInfo row = items.get(position);
            AddressInfo entity = binder.getItem();
            copyRow(row, entity);
            switch (step) {
                case 0:
                    // Stored before bindItem, so a city listing loaded after this click uses the
                    // province just chosen.
                    provinceCode = row.getCode();
                    // 直辖市直接作为城市选中
                    if (provinceCode == 110000 || provinceCode == 120000 || provinceCode == 310000 || provinceCode == 500000) {
                        // Passes 1, the same value a step-1 city click passes, so these provinces
                        // are reported as if a city had been picked.
                        binder.bindItem(entity, 1);
                    } else {
                        binder.bindItem(entity, 0);
                    }
                    break;
                case 1:
                    binder.bindItem(entity, 1);
                    break;
            }
        }
    };

    private void loadItems() {
        // Clears first, so when step is neither 0 nor 1 the list ends up empty.
        items.clear();
        switch (step) {
            case 0:
                // 省份: type 0, ulevel 0. DAO 复用同一个列表, 所以复制一份
                items.addAll(GeocodeDao.getInstance().getByTypeAndLevel(0, 0));
                break;
            case 1:
                // 所选省份的城市: type 1, ulevel 为省份编码
                items.addAll(GeocodeDao.getInstance().getByTypeAndLevel(1, provinceCode));
                break;
        }
        names.clear();
        for (AddressInfo item : items) names.add(item.getName());
        // Must run after names changes, or the ListView keeps showing stale rows.
        adapter.notifyDataSetChanged();
    }

    /**
     * 复制行到 entity, 不覆盖 entity 的 type (选址模式) 和 flag; 之前选的详细地址清空
     */
    private static void copyRow(AddressInfo row, AddressInfo entity) {
        entity.setId(row.getId());
        entity.setLevel(row.getLevel());
        entity.setName(row.getName());
        // The row name goes into both name and city, so getCityName and getDisplayName both return
        // it.
        entity.setCity(row.getName());
        entity.setCode(row.getCode());
        entity.setLatitude(row.getLatitude());
        entity.setLongitude(row.getLongitude());
        entity.setBdId(row.getBdId());
        // With the address null, getAddress falls back to the new name until the map step sets an
        // address.
        entity.setAddress(null);
    }
}
