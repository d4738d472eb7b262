/*
 * Shows waybills around the user on a Baidu map. A LocationClient started in onCreate reports
 * fixes, and each fix moves the my-location dot. The first fix zooms in and calls loadWaybills,
 * which asks WaybillClient for waybills near currentLatLng. A successful reply replaces the
 * waybills list, and showMarkers draws one marker per waybill, so markers and waybills stay
 * index-aligned and a marker tap finds its waybill by position. Tapping a marker fills and opens
 * the info panel; a map tap, the back key and a reload hide it again, and the location button
 * cycles the tracking mode.
 */
package com.Valrerel.Carry_O.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valrerel.Carry_O.Client.BaseClient;
import com.Valrerel.Carry_O.Client.WaybillClient;
import com.Valrerel.Carry_O.Expand.ProgressDialog;
import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.dao.CargoTypeDao;
import com.Valrerel.Carry_O.dao.LengthTypeDao;
import com.Valrerel.Carry_O.dao.VehicleTypeDao;
import com.Valrerel.Carry_O.dao.WaybillDao;
import com.Valrerel.Carry_O.model.Waybill;
import com.Valrerel.Library.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class CircumActivity extends AppCompatActivity {

    private String tag=getClass().getName();
    private ImageView locationButton;

    private BitmapDescriptor markerIcon;
    /**
     * Current tracking mode. The location button and the map listeners switch it, and every change
     * is pushed to the map with setMyLocationConfigeration.
     */
    private MyLocationConfiguration.LocationMode locationMode;
    private LocationClient locationClient;

    /**
     * Last fix in the location's own coordinates, not the map's bd09ll. It is null until the first
     * fix, and loadWaybills sends no query while it is null.
     */
    private LatLng currentLatLng;
    private BaiduMap baiduMap;
    private MapView mapView;

    private TextView beginText,endText,dateText,cargoText,getText,remarkText;
    private LinearLayout infoLayout,noReadLayout;
    private CircleImageView headerImage;
    private ImageView signatureItem1,signatureItem2;

    private WaybillClient waybillClient;
    private Waybill selectedWaybill;
    /**
     * Parallel lists: markers.get(i) is drawn for waybills.get(i). They are rebuilt together, in
     * loadWaybills' success branch followed by showMarkers.
     */
    private List<Marker> markers=new ArrayList();
    private List<Waybill> waybills=new ArrayList();

    /**
     * Lets only the first fix zoom the map and start a load; later fixes only move the location
     * dot.
     */
    private boolean firstLocate=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circum);

        initToolbar();
        initMap();
        initLocation();
        initViews();
        bindClickListeners();
    }

    @Override
    protected void onPause() {
        // MapView must be passed the host's lifecycle calls so it can pause and resume its
        // drawing.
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
        // Location updates are stopped first, so no fix arrives while the map is torn down.
        // Setting mapView to null below is the sign that a late reply in loadWaybills tests for.
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView=null;
        super.onDestroy();
    }

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.activity_circum_back:
                    finish();
                    break;
                case R.id.activity_circum_refresh:
                    loadWaybills();
                    break;
                case R.id.activity_circum_location:
                    // Cycles FOLLOWING to COMPASS and back. NORMAL, set after a pan or after
                    // markers are drawn, goes back to FOLLOWING. The icon is set to match the new
                    // mode.
                    switch (locationMode){
                        case FOLLOWING:
                            locationButton.setImageResource(R.drawable.general_mapview_compass);
                            locationMode= MyLocationConfiguration.LocationMode.COMPASS;
                            break;
                        case COMPASS:
                            locationButton.setImageResource(R.drawable.general_mapview_follow);
                            locationMode= MyLocationConfiguration.LocationMode.FOLLOWING;
                            break;
                        default:
                            locationButton.setImageResource(R.drawable.general_mapview_follow);
                            locationMode= MyLocationConfiguration.LocationMode.FOLLOWING;
                            break;
                    }
                    baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                            locationMode,true,null));
                    break;
                // Opens the profile of the selected waybill's poster.
                case R.id.activity_circum_info_header:
                    Intent intent_h=new Intent();
                    Bundle bundle_h=new Bundle();
                    bundle_h.putSerializable("entity",selectedWaybill.getUser());
                    intent_h.putExtras(bundle_h);
                    intent_h.setClass(CircumActivity.this,UInfoActivity.class);
                    startActivity(intent_h);
                    break;
                // Reached by the info panel and its operation button, the two bound views without
                // their own case. Both open the detail screen for the selected waybill with type
                // 10, without waiting for a result.
                default:
                    Intent intent=new Intent();
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("entity",selectedWaybill);
                    bundle.putInt("type",10);
                    intent.putExtras(bundle);
                    intent.setClass(CircumActivity.this,CInfoActivity.class);
                    startActivity(intent);
            }

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the info panel is shown, the back key only hides it; a second press leaves the
        // screen.
        if (keyCode==KeyEvent.KEYCODE_BACK && infoLayout.getVisibility()!=View.GONE){
            infoLayout.setVisibility(View.GONE);
            return true;
        }else
            return super.onKeyDown(keyCode, event);
    }

    private BDLocationListener locationListener=new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location!=null&& baiduMap !=null) {
                currentLatLng=new LatLng(location.getLatitude(),location.getLongitude());
                // The map draws in bd09ll, so the fix is converted before it is shown;
                // currentLatLng above keeps the unconverted values.
                BDLocation bd09llLocation=LocationClient.getBDLocationInCoorType(location,"bd09ll");
                LatLng latLng=new LatLng(bd09llLocation.getLatitude(),bd09llLocation.getLongitude());
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(bd09llLocation.getRadius())
                        .direction(bd09llLocation.getDirection())
                        .latitude(latLng.latitude)
                        .longitude(latLng.longitude)
                        .build();
                baiduMap.setMyLocationData(locData);

                if (firstLocate) {
                    firstLocate=false;
                    MapStatus.Builder builder=new MapStatus.Builder();
                    // Zoom 16 replaces the zoom 4 overview set in initMap.
                    builder.target(latLng).zoom(16f);
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    loadWaybills();
                }
            }
        }
    };

    private BaiduMap.OnMapClickListener mapClickListener=new BaiduMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            // A tap on empty map closes the info panel.
            if (infoLayout.getVisibility()!=View.GONE) {
                infoLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onMapPoiClick(MapPoi mapPoi) {
            // Returning false leaves a POI tap unconsumed.
            return false;
        }
    };

    private BaiduMap.OnMarkerClickListener markerClickListener=new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Markers are compared by reference, and the same index in waybills gives the waybill
            // shown. A marker not in the list leaves the panel unchanged.
            for (int i = 0; i < markers.size(); i++) {
                if (marker == markers.get(i)) {
                    selectedWaybill = waybills.get(i);
                    showWaybillInfo();
                    break;
                }
            }
            // Returning true consumes the tap, whether or not a waybill was found.
            return true;
        }
    };

    private BaiduMap.OnMapStatusChangeListener mapStatusListener=new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            // Compares the new map center with the user's position converted to the map's
            // coordinates. A pan that ends more than 5 m away switches to NORMAL, so the tracking
            // mode does not pull the camera back to the user.
            double distance=DistanceUtil.getDistance(mapStatus.target,new CoordinateConverter()
                    .from(CoordinateConverter.CoordType.COMMON).coord(currentLatLng).convert());
            if (distance>5){// 地图中心点与当前位置距离大于5米
                locationButton.setImageResource(R.drawable.general_mapview_location);
                locationMode=MyLocationConfiguration.LocationMode.NORMAL;
                baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                        locationMode,true,null));
            }
        }
    };

    private void initToolbar(){
        Toolbar toolbar=(Toolbar) findViewById(R.id.activity_circum_toolbar);
        setSupportActionBar(toolbar);
    }

    private void initMap(){
        locationMode=MyLocationConfiguration.LocationMode.FOLLOWING;
        mapView=(MapView) findViewById(R.id.activity_circum_mapview);
        baiduMap=mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        // Starts zoomed out at level 4 until the first fix zooms in.
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(4f).build()));
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                locationMode,true,null));
        baiduMap.setOnMapClickListener(mapClickListener);
        baiduMap.setOnMarkerClickListener(markerClickListener);
        baiduMap.setOnMapStatusChangeListener(mapStatusListener);
        // Built once and shared by every marker that showMarkers adds.
        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.activity_circum_map_c);
    }

    private void initLocation(){
        locationButton=(ImageView) findViewById(R.id.activity_circum_location_imageview);
        locationClient=new LocationClient(getApplicationContext());
        LocationClientOption option=new LocationClientOption();
        // Requests high accuracy with GPS, a scan span of 1000 ms and the device direction, which
        // onReceiveLocation passes on as the dot's direction.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        option.setScanSpan(1000);
        option.setNeedDeviceDirect(true);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
    }

    private void initViews(){
        infoLayout=(LinearLayout) findViewById(R.id.activity_circum_info);
        headerImage=(CircleImageView) findViewById(R.id.activity_circum_info_header);
        beginText=(TextView) findViewById(R.id.activity_circum_info_begin_text);
        endText=(TextView) findViewById(R.id.activity_circum_info_end_text);
        dateText=(TextView) findViewById(R.id.activity_circum_info_date_text);
        cargoText=(TextView) findViewById(R.id.activity_circum_info_cargo_text);
        getText=(TextView) findViewById(R.id.activity_circum_info_get_text);
        remarkText=(TextView) findViewById(R.id.activity_circum_info_remake_text);
        noReadLayout=(LinearLayout) findViewById(R.id.activity_circum_info_noread);
        signatureItem1=(ImageView) findViewById(R.id.activity_circum_info_signature_item1);
        signatureItem2=(ImageView) findViewById(R.id.activity_circum_info_signature_item2);
    }

    private void bindClickListeners(){
        findViewById(R.id.activity_circum_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_circum_refresh).setOnClickListener(clickListener);
        findViewById(R.id.activity_circum_location).setOnClickListener(clickListener);
        findViewById(R.id.activity_circum_info).setOnClickListener(clickListener);
        findViewById(R.id.activity_circum_info_header).setOnClickListener(clickListener);
        findViewById(R.id.activity_circum_info_operation).setOnClickListener(clickListener);
    }

    private void loadWaybills(){
        // Any open panel is hidden first, since its selectedWaybill may not be among the waybills
        // that come back.
        infoLayout.setVisibility(View.GONE);
        final ProgressDialog dialog = new ProgressDialog.ProgressDialogBuilder(this)
                .setMessage("正在获取中...").create();
        dialog.show();
        if (waybillClient==null)
            waybillClient=new WaybillClient();
        if (currentLatLng!=null) {
            // Searches around the unconverted fix, longitude first, with the arguments 30 and 0
            // passed as they stand.
            waybillClient.locationFind(currentLatLng.longitude, currentLatLng.latitude, 30, 0, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // A reply after onDestroy (mapView is null) finds neither map nor window.
                    if (mapView == null) return;
                    // what 0 carries a List<Waybill> in obj. Any other value leaves the earlier
                    // waybills and markers unchanged, and the dialog is closed on every other path.
                    switch (msg.what){
                        case BaseClient.STATE_GLOBAL_SUCCEED:
                            waybills.clear();
                            for(Waybill w:(List<Waybill>)msg.obj)
                                waybills.add(w);
                            showMarkers();
                            break;
                    }
                    dialog.dismiss();
                }
            });
        }else
            dialog.dismiss();
    }

    private void showWaybillInfo(){
        // A null or empty avatar URL shows the default header image instead of loading one.
        if (selectedWaybill.getUser().getHeadpic()!=null&&selectedWaybill.getUser().getHeadpic().length()>0){
            ImageLoader.getInstance().displayImage(selectedWaybill.getUser().getHeadpic(),headerImage);
        }else {
            headerImage.setImageResource(R.drawable.fragment_centre_header_normal);
        }
        beginText.setText(selectedWaybill.getBeginAddress().getName());
        endText.setText(selectedWaybill.getEndAddress().getName());
        dateText.setText(selectedWaybill.getDate().getText());
        // Cargo line: the type name, the amount, then 吨 when unit is 0 and 方 otherwise, then the
        // freight. A freight of 0 shows 面议; any other value is cast to int, so 1200.8 shows as
        // 1200.
        cargoText.setText(CargoTypeDao.getInstance().getById(selectedWaybill.getCargoTypeId()).getName()+" "+
                selectedWaybill.getAmount()+((selectedWaybill.getUnit()==0)?"吨":"方")+" 运费 "+((selectedWaybill.getFreight()==0)?"面议":
                (int)selectedWaybill.getFreight()));
        // Vehicle line: the length and vehicle type names, looked up by id in local tables.
        getText.setText("需 "+ LengthTypeDao.getInstance().getById(selectedWaybill.getLengthTypeId()).getName()+" "+
                VehicleTypeDao.getInstance().getById(selectedWaybill.getVehicleTypeId()).getName());
        // A null remark shows a placeholder text; an empty string is shown as it is.
        remarkText.setText(selectedWaybill.getRemark() ==null?"无备注信息":selectedWaybill.getRemark());
        // The unread badge shows until WaybillDao counts this waybill as read.
        noReadLayout.setVisibility(WaybillDao.getInstance().isRead(selectedWaybill)?View.GONE:View.VISIBLE);
        // Shown only for a guarantee status of 1.
        signatureItem1.setVisibility((selectedWaybill.getUser().getGuaranteeStatus()==1)?View.VISIBLE:View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
    }

    private void showMarkers(){
        // clear() removes every overlay, so the old markers leave the map as well as the list.
        baiduMap.clear();
        markers.clear();
        LatLngBounds.Builder builder=new LatLngBounds.Builder();
        // The user's position is included, so the fitted view shows both the user and every
        // marker. With no waybills, the bounds hold that point alone.
        builder.include(new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(currentLatLng).convert());
        for(Waybill w:waybills){
            LatLng position=new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON)
                    .coord(new LatLng(w.getBeginAddress().getLatitude(), w.getBeginAddress().getLongitude())).convert();
            MarkerOptions options = new MarkerOptions()
                    .position(position)
                    .icon(markerIcon)
                    .draggable(true)
                    .anchor(0.285f,1.0f);
            options.animateType(MarkerOptions.MarkerAnimateType.grow);
            markers.add((Marker) baiduMap.addOverlay(options));
            builder.include(position);
        }
        // Fits the camera to all points at once; NORMAL mode then keeps following from moving it
        // back.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        locationButton.setImageResource(R.drawable.general_mapview_location);
        locationMode=MyLocationConfiguration.LocationMode.NORMAL;
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                locationMode,true,null));
    }
}
