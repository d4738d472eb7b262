/*
 * Runs a waybill search screen. Four conditions (start, end, cargo type, vehicle length) are held
 * as fields, filled with defaults at creation, and changed one at a time through picker screens
 * started for a result. Every change and every pull-to-refresh goes through onRefresh(), which
 * hands the four values to a WaybillController that fills the list and drives the loading tip.
 * Scrolling to the end pages on through onLoadMore(). Card clicks from the adapter open the
 * dialer, the waybill detail screen or the poster's profile, and a return from the detail screen
 * redraws the list.
 */
package com.Valrerel.Carry_O.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.Valrerel.Carry_O.Expand.ApplicationEx;
import com.Valrerel.Carry_O.Expand.GeneralTipView;
import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.adapter.WaybillAdapter;
import com.Valrerel.Carry_O.controller.WaybillController;
import com.Valrerel.Carry_O.dao.GeocodeDao;
import com.Valrerel.Carry_O.model.AddressInfo;
import com.Valrerel.Carry_O.model.CargoLength;
import com.Valrerel.Carry_O.model.CargoType2;
import com.Valrerel.Carry_O.model.Waybill;
import com.Valrerel.XRecyclerView.XRecyclerView;

/**
 * Search screen for waybills filtered by start, end, cargo type and vehicle length. It also
 * receives the list's onRefresh() and onLoadMore() callbacks and the adapter's click callbacks.
 */
public class CargoActivity extends AppCompatActivity implements WaybillAdapter.WaybillClickListener,XRecyclerView.LoadingListener{

    private String tag=getClass().getName();
    /**
     * The four search conditions. They are null only until loadDefaults runs; after that, each
     * picker result replaces one of them along with its label text.
     */
    private AddressInfo startPosition,endPosition;
    private CargoType2 cargoType;
    private CargoLength cargoLength;

    private XRecyclerView recyclerView;
    private TextView startText,endText,typeText,lengthText;

    /**
     * Runs the queries and owns the list adapter. It is built in initPresenter from recyclerView
     * and loadingDialog.
     */
    private WaybillController presenter;
    private GeneralTipView loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cargo);

        // Order matters here. The presenter is built from recyclerView and loadingDialog made in
        // initViews. loadDefaults runs last because it calls onRefresh(), which needs the presenter and
        // all four conditions.
        initToolbar();
        initViews();
        initPresenter();
        bindClickListeners();
        loadDefaults();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        // Code 104 comes back from the detail screen opened in onItemClick. The list is redrawn
        // from the data already held, whatever the result code, and no new query is sent.
        if (requestCode==104)//返回刷新
            presenter.getAdapter().notifyDataSetChanged();
        // Codes 100 to 103 match the pickers started in clickListener. Each answer replaces one
        // condition and reruns onRefresh() at once.
        if (resultCode==RESULT_OK){
            switch (requestCode){
                case 100://起点
                    startPosition=(AddressInfo) data.getSerializableExtra("entity");
                    startText.setText(startPosition.getName());
                    onRefresh();
                    break;
                case 101://终点
                    endPosition=(AddressInfo) data.getSerializableExtra("entity");
                    endText.setText(endPosition.getName());
                    onRefresh();
                    break;
                case 102://货物类型
                    cargoType=(CargoType2) data.getSerializableExtra("entity");
                    typeText.setText(cargoType.getName());
                    onRefresh();
                    break;
                case 103://车长要求
                    cargoLength=(CargoLength) data.getSerializableExtra("entity");
                    lengthText.setText(cargoLength.getName());
                    onRefresh();
                    break;
            }
        }
    }

    /**
     * Handles the back button, the nearby-map button and the four condition rows. Each picker gets
     * the current value under the key "entity", which is the same key onActivityResult reads back.
     * Its request code, from 100 to 103, decides which field the answer replaces.
     */
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.activity_cargo_back:
                    finish();
                    break;
                case R.id.activity_cargo_circum:
                    // Opens the map of nearby waybills without waiting for a result.
                    startActivity(new Intent(CargoActivity.this,CircumActivity.class));
                    break;
                case R.id.activity_cargo_begin://出发
                    Intent intent_b=new Intent();
                    Bundle bundle_b=new Bundle();
                    bundle_b.putSerializable("entity", startPosition);
                    intent_b.putExtras(bundle_b);
                    intent_b.setClass(CargoActivity.this, PositionActivity.class);
                    startActivityForResult(intent_b,100);
                    break;
                case R.id.activity_cargo_end://目的地
                    Intent intent_e=new Intent();
                    Bundle bundle_e=new Bundle();
                    bundle_e.putSerializable("entity", endPosition);
                    intent_e.putExtras(bundle_e);
                    intent_e.setClass(CargoActivity.this, PositionActivity.class);
                    startActivityForResult(intent_e,101);
                    break;
                case R.id.activity_cargo_type://货物类型
                    Intent intent_t=new Intent();
                    Bundle bundle_t=new Bundle();
                    bundle_t.putSerializable("entity", cargoType);
                    intent_t.putExtras(bundle_t);
                    intent_t.setClass(CargoActivity.this, VTypeActivity.class);
                    startActivityForResult(intent_t,102);
                    break;
                case R.id.activity_cargo_length://车长
                    Intent intent_l=new Intent();
                    Bundle bundle_l=new Bundle();
                    bundle_l.putSerializable("entity", cargoLength);
                    intent_l.putExtras(bundle_l);
                    intent_l.setClass(CargoActivity.this, LengthActivity.class);
                    startActivityForResult(intent_l,103);
                    break;
            }
        }
    };

    /**
     * The Handler binds to the looper of the thread calling onRefresh(). Its message runs refreshComplete()
     * once the presenter reports back.
     */
    @Override
    public void onRefresh() {
        // The conditions are not null here because loadDefaults fills all four before the first
        // call. A start code of 0 counts as no start chosen, so nothing is queried and refreshComplete() is called
        // at once.
        if (startPosition.getCode()==0) {
            Toast.makeText(this, "自动定位失败,请先设置搜索起点,谢谢.", Toast.LENGTH_SHORT).show();
            recyclerView.refreshComplete();
        }else {
            // Arguments go in the order start code, end code, cargo type id, length id. The
            // Handler only ends the pull animation; the presenter fills the list itself.
            presenter.refreshByCondition(startPosition.getCode(),endPosition.getCode(),cargoType.getId(),cargoLength.getId(),new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    recyclerView.refreshComplete();
                }
            });
        }
    }

    /**
     * Same rules as onRefresh(), but it pages on through loadMoreByCondition and ends with
     * recyclerView.loadMoreComplete().
     */
    @Override
    public void onLoadMore() {
        if (startPosition.getCode()==0) {
            Toast.makeText(this, "自动定位失败,请先设置搜索起点,谢谢.", Toast.LENGTH_SHORT).show();
            recyclerView.loadMoreComplete();
        }else {
            presenter.loadMoreByCondition(startPosition.getCode(),endPosition.getCode(),cargoType.getId(),cargoLength.getId(),new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    recyclerView.loadMoreComplete();
                }
            });
        }
    }

    @Override
    public void onCallClick(Waybill waybill) {
        // ACTION_DIAL opens the dialer with the poster's number filled in; the call is placed only
        // if the user confirms it there.
        Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+waybill.getUser().getPhone()));
        startActivity(intent);
    }

    @Override
    public void onOperationClick(Waybill waybill) {
        // The operation button and a tap on the card lead to the same detail screen.
        onItemClick(waybill);
    }

    @Override
    public void onItemClick(Waybill waybill) {
        Intent intent=new Intent();
        Bundle bundle=new Bundle();
        bundle.putSerializable("entity",waybill);
        // The detail screen gets the waybill and type 10. Request code 104 makes onActivityResult
        // redraw the list on return.
        bundle.putInt("type",10);
        intent.putExtras(bundle);
        intent.setClass(this, CInfoActivity.class);
        startActivityForResult(intent,104);
    }

    @Override
    public void onHeaderClick(Waybill waybill) {
        Intent intent=new Intent();
        Bundle bundle=new Bundle();
        // Only the poster is passed, so the profile screen does not get the waybill; no result is
        // awaited.
        bundle.putSerializable("entity",waybill.getUser());
        intent.putExtras(bundle);
        intent.setClass(this, UInfoActivity.class);
        startActivity(intent);
    }

    private void initToolbar(){
        Toolbar toolbar=(Toolbar) findViewById(R.id.activity_cargo_toolbar);
        setSupportActionBar(toolbar);
    }

    private void initViews(){
        // Made before initPresenter, which hands it to the presenter as its state listener.
        loadingDialog=new GeneralTipView(this,"正在获取...");
        recyclerView=(XRecyclerView) findViewById(R.id.activity_cargo_xrecyclerview);
        // Routes the list's pull-down and load-more gestures to onRefresh() and onLoadMore().
        recyclerView.setLoadingListener(this);
        startText=(TextView) findViewById(R.id.activity_cargo_begin_text);
        endText=(TextView) findViewById(R.id.activity_cargo_end_text);
        typeText=(TextView) findViewById(R.id.activity_cargo_type_text);
        lengthText=(TextView) findViewById(R.id.activity_cargo_length_text);
    }

    private void initPresenter(){
        // The presenter gets the list view and fills recyclerView itself; this activity receives
        // the card clicks through setListener.
        presenter=new WaybillController(this,recyclerView,10);
        presenter.setListener(this);
        presenter.setStateListener(loadingDialog);
    }

    private void bindClickListeners() {
        findViewById(R.id.activity_cargo_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_cargo_circum).setOnClickListener(clickListener);
        findViewById(R.id.activity_cargo_begin).setOnClickListener(clickListener);
        findViewById(R.id.activity_cargo_end).setOnClickListener(clickListener);
        findViewById(R.id.activity_cargo_type).setOnClickListener(clickListener);
        findViewById(R.id.activity_cargo_length).setOnClickListener(clickListener);
    }

    private void loadDefaults(){
        // Asks once for a location update by broadcast, then reads whatever location ApplicationEx
        // already holds.
        sendBroadcast(new Intent("com.Valrerel.Carry_O.ACTION_SUBMITLOCATION_ONCE"));
        if (startPosition==null) {
            // With a cached location whose city code is set, the code is parsed as an int and
            // looked up in the local geocode table. The start label is written only on this path.
            if (ApplicationEx.getLocation()!=null&&ApplicationEx.getLocation().getCityCode()!=null){
                startPosition= GeocodeDao.getInstance().getByBdId(
                        Integer.parseInt(ApplicationEx.getLocation().getCityCode()));
                // A city the geocode table lacks leaves the start unset (code 0).
                if (startPosition==null) startPosition=new AddressInfo();
                startText.setText(startPosition.getName());
            }else
                startPosition=new AddressInfo();
        }
        // The type and flag values are written on every path, whether the start came from the
        // table or was just created. The same holds for the end below.
        startPosition.setType(2);
        startPosition.setFlag(1);

        if (endPosition==null)
            endPosition=new AddressInfo();
        endPosition.setType(3);
        endPosition.setFlag(1);
        if (cargoType==null)
            cargoType=new CargoType2().setDefault(true);
        if (cargoLength==null)
            cargoLength=new CargoLength().setDefault(true);
        onRefresh();
    }
}
