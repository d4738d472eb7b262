/*
 * Shows a waybill's route on a BaiduMap. The Waybill read from the intent extras under "entity"
 * supplies a begin and an end address. Each is converted from COMMON coordinates and marked with
 * the same icon, and the map is then fitted to a bounds holding both points. onCreate must read
 * the intent and set up the map before showJourney, which uses both waybill and baiduMap. The
 * activity's pause, resume and destroy callbacks are forwarded to the MapView, as that SDK's map
 * view expects.
 */
package com.Valrerel.Carry_O.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.model.AddressInfo;
import com.Valrerel.Carry_O.model.Waybill;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;

/**
 * Class  : JourneyActivity
 * Desc   : 运单路线活动, 在地图上标出起点和终点
 */
public class JourneyActivity extends AppCompatActivity {
    private Waybill     waybill;

    private MapView     mapView;
    private BaiduMap    baiduMap;

    /**
     * 生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey);

        readIntent();
        initToolbar();
        initMap();
        bindListeners();
        showJourney();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // After its own onDestroy the view is dropped, so the activity no longer references it.
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    /**
     * 读取传递的数据
     */
    private void readIntent() {
        try {
            waybill = (Waybill) getIntent().getExtras().getSerializable("entity");

        } catch (ClassCastException e) {
            throw new ClassCastException(toString() + " must put entity on Waybill");
        }
    }

    /**
     * 初始化Toolbar
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_journey_toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        mapView = (MapView) findViewById(R.id.activity_journey_mapview);
        baiduMap = mapView.getMap();
    }

    /**
     * 标出起点和终点, 并使地图同时显示两者
     */
    private void showJourney() {
        // One descriptor is shared by both markers, so the start and the end look the same on the
        // map.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.activity_circum_map_c);

        // 与CircumActivity相同, 运单坐标按COMMON坐标转换后显示
        LatLng begin = convert(waybill.getBeginAddress());
        LatLng end = convert(waybill.getEndAddress());

        baiduMap.addOverlay(new MarkerOptions().position(begin).icon(icon));
        baiduMap.addOverlay(new MarkerOptions().position(end).icon(icon));

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // The bounds grows to the smallest box holding both points, so the camera frames the whole
        // route.
        builder.include(begin);
        builder.include(end);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    /**
     * Builds a LatLng from the address's latitude and longitude, then converts it from COMMON
     * coordinates for the map; a new converter is made on each call.
     */
    private LatLng convert(AddressInfo address) {
        return new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON)
                .coord(new LatLng(address.getLatitude(), address.getLongitude())).convert();
    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        findViewById(R.id.activity_journey_back).setOnClickListener(clickListener);
    }

    /**
     * 监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_journey_back:
                    finish();
                    break;
            }
        }
    };
}
