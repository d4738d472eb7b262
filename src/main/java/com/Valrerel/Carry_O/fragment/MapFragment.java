/*
 * Map step of location picking. Centres a Baidu MapView on the host's current AddressInfo, and a
 * tap writes the tapped coordinates and a generated address back into it. The MapView lifecycle is
 * forwarded from the fragment's own callbacks. Fields are cleared in onDestroyView, so setStep
 * only moves the map while a view exists.
 */
package com.Valrerel.Carry_O.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Valrerel.Carry_O.Activity.PositionActivity;
import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.callback.ItemBinder;
import com.Valrerel.Carry_O.model.AddressInfo;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

/**
 * 选址第 2 步: 以所选城市为中心的地图, 点击地图选定位置
 */
public class MapFragment extends Fragment implements PositionActivity.StepPage {

    private ItemBinder binder;
    private MapView mapView;
    private BaiduMap baiduMap;

    public MapFragment() {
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
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        mapView = (MapView) view.findViewById(R.id.fragment_map_mapview);
        baiduMap = mapView.getMap();
        baiduMap.setOnMapClickListener(mapClickListener);
        showCity();
        return view;
    }

    @Override
    public void onResume() {
        // MapView needs resume and pause forwarded from its host. Without this the map does not
        // start or stop drawing with the fragment.
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // After the map is destroyed the references are cleared, so setStep sees null and does not
        // touch a dead map.
        mapView.onDestroy();
        mapView = null;
        baiduMap = null;
        super.onDestroyView();
    }

    @Override
    public void setStep(int type) {
        if (baiduMap != null) showCity();
    }

    /**
     * 地图中心移到所选城市
     */
    private void showCity() {
        AddressInfo entity = binder.getItem();
        // Centres on the stored latitude and longitude at zoom 12, and replaces any earlier map
        // status.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                .target(new LatLng(entity.getLatitude(), entity.getLongitude())).zoom(12f).build()));
    }

    private BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            AddressInfo entity = binder.getItem();
            // Changes the host's shared object in place, then gives it back through bindItem with
            // 2 as the second argument.
            entity.setLatitude(latLng.latitude);
            entity.setLongitude(latLng.longitude);
            // Locale.US makes the decimal point a dot on every device. For example, a tap at 30.5,
            // 114.3 appends " (30.50000, 114.30000)" after the city name.
            entity.setAddress(entity.getCityName() + String.format(Locale.US, " (%.5f, %.5f)", latLng.latitude, latLng.longitude));
            binder.bindItem(entity, 2);
        }

        @Override
        public boolean onMapPoiClick(MapPoi mapPoi) {
            // Returning false leaves POI taps unhandled by this listener.
            return false;
        }
    };
}
