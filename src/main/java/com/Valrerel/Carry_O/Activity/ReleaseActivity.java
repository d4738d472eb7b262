/*
 * Lets the user choose a start city and a destination, publish that route for matching through the
 * ApplicationEx manager, or cancel an active one, and shows pushed waybills in an overlay panel.
 * The release state in the shared MatchState user info drives everything: 0 lets the route be
 * edited and submitted, and 1 locks it and turns submit into cancel. Submit updates the button and
 * info text at once, and the Handler passed to the manager puts them back if the call fails. While
 * a route is published and the screen is resumed, a WaybillReceiver turns type-204 push payloads
 * into a Waybill and binds it into the panel. onPause always unregisters the receiver, and
 * onResume or a successful publish registers it again.
 */
package com.Valrerel.Carry_O.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.arch.lifecycle.Lifecycle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.Valrerel.Carry_O.Client.BaseClient;
import com.Valrerel.Carry_O.Expand.AnimationView;
import com.Valrerel.Carry_O.Expand.ApplicationEx;
import com.Valrerel.Carry_O.Expand.MessageDialog;
import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.Receiver.SerialNetReceiver;
import com.Valrerel.Carry_O.adapter.WaybillAdapter;
import com.Valrerel.Carry_O.dao.CargoTypeDao;
import com.Valrerel.Carry_O.dao.GeocodeDao;
import com.Valrerel.Carry_O.dao.LengthTypeDao;
import com.Valrerel.Carry_O.dao.VehicleTypeDao;
import com.Valrerel.Carry_O.dao.WaybillDao;
import com.Valrerel.Carry_O.model.AddressInfo;
import com.Valrerel.Carry_O.model.MatchState;
import com.Valrerel.Carry_O.model.Waybill;
import com.Valrerel.Library.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alibaba.fastjson.JSONObject;

public class ReleaseActivity extends AppCompatActivity {

    private String className = getClass().getName();

    /**
     * One listener serves back, plan, begin, end, submit and the waybill overlay, switching on the
     * id of the clicked view.
     */
    private View.OnClickListener clickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //返回
                case R.id.activity_release_back:
                    // Back first closes the waybill panel when it is not GONE, so INVISIBLE counts
                    // as showing, and only otherwise finishes the activity.
                    if (waybillLayout.getVisibility() != View.GONE) {
                        hideWaybill();
                    } else {
                        finish();
                    }
                    break;
                //进入计划
                case R.id.activity_release_plan:
                    Intent intent = new Intent(ReleaseActivity.this, PlanActivity.class);
                    startActivity(intent);
                    break;
                //编辑出发城市
                case R.id.activity_release_begin:
                    // Release state 1 locks the route, and the dialog tells the user to end
                    // matching first; otherwise the current start goes to PositionActivity under
                    // "entity" with request 100.
                    if (((MatchState) ApplicationEx.getManager().getUserInfo()).getReleaseState() == 1) {
                        new MessageDialog.MessageDialogBuilder(ReleaseActivity.this)
                                .setMessage("发布中的信息不能更改哦,可以先结束匹配然后重新发布的.")
                                .setTitle("提示").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    } else {
                        Intent intent_b = new Intent();
                        Bundle bundle_b = new Bundle();
                        bundle_b.putSerializable("entity", beginPosition);
                        intent_b.putExtras(bundle_b);
                        intent_b.setClass(ReleaseActivity.this, PositionActivity.class);
                        // onActivityResult reads request 100 as the start and 101 as the
                        // destination, so these codes must match the cases there.
                        startActivityForResult(intent_b, 100);
                    }
                    break;
                //编辑目的地
                case R.id.activity_release_end:
                    if (((MatchState) ApplicationEx.getManager().getUserInfo()).getReleaseState() == 1) {
                        new MessageDialog.MessageDialogBuilder(ReleaseActivity.this)
                                .setMessage("发布中的信息不能更改哦,可以先结束匹配然后重新发布的.")
                                .setTitle("提示").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    } else {
                        Intent intent_e = new Intent();
                        Bundle bundle_e = new Bundle();
                        bundle_e.putSerializable("entity", endPosition);
                        intent_e.putExtras(bundle_e);
                        intent_e.setClass(ReleaseActivity.this, PositionActivity.class);
                        startActivityForResult(intent_e, 101);
                    }
                    break;
                case R.id.activity_release_submit:
                    // When checkAvailable returns false the click does nothing; it works from the
                    // activity passed in.
                    if (ApplicationEx.getManager().checkAvailable(ReleaseActivity.this)) {
                        // State 0 publishes, and any other state cancels the active release.
                        if (((MatchState) ApplicationEx.getManager().getUserInfo()).getReleaseState() == 0) {
                            // Only the start is validated: a code of 0 is the unset AddressInfo
                            // that initData creates when no city could be found.
                            if (beginPosition.getCode() == 0) {
                                //出发地未填错误
                                new MessageDialog.MessageDialogBuilder(ReleaseActivity.this)
                                        .setMessage("出发城市还没有设置,请检查后重试.")
                                        .setTitle("提示").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                            } else {
                                //发布与前端展示
                                ApplicationEx.getManager().releaseNow(beginPosition, endPosition, new Handler() {
                                    // Runs after releaseNow answers; the matching state shown
                                    // below is already on screen by then, so this only corrects or
                                    // confirms it.
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        switch (msg.what) {
                                            // A failed publish puts back button state 1 and the
                                            // idle text, undoing the update made right after the
                                            // call.
                                            case BaseClient.STATE_GLOBAL_FAILURE:
                                                submitView.setState(1);
                                                infoText.setText("设置您要行驶的路线后开始匹配");
                                                Toast.makeText(ApplicationEx.getAppContext(), "发布失败,请稍后重试.", Toast.LENGTH_SHORT).show();
                                                break;
                                            case BaseClient.STATE_GLOBAL_SUCCEED:
                                                submitView.setState(-1);
                                                infoText.setText("不点击结束匹配,退出该界面,系统会在后台继续为你匹配");
                                                // After onPause, onResume registers it on return.
                                                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                                                    registerWaybillReceiver();
                                                break;
                                        }
                                    }
                                });
                                // The UI switches to the matching state before the result arrives;
                                // a failure message reverts it.
                                submitView.setState(-1);
                                infoText.setText("不点击结束匹配,退出该界面,系统会在后台继续为你匹配");
                            }
                        } else {
                            //取消与前端展示
                            ApplicationEx.getManager().cancelNow(new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    switch (msg.what) {
                                        // A failed cancel puts back the matching state, because
                                        // the idle state was shown before the result arrived.
                                        case BaseClient.STATE_GLOBAL_FAILURE:
                                            submitView.setState(-1);
                                            infoText.setText("不点击结束匹配,退出该界面,系统会在后台继续为你匹配");
                                            Toast.makeText(ApplicationEx.getAppContext(), "取消失败,请稍后重试.", Toast.LENGTH_SHORT).show();
                                            break;
                                        case BaseClient.STATE_GLOBAL_SUCCEED:
                                            submitView.setState(1);
                                            infoText.setText("设置您要行驶的路线后开始匹配");
                                            // After a successful cancel, no more pushed waybills
                                            // reach the panel.
                                            unregisterWaybillReceiver();
                                            break;
                                    }
                                }

                            });
                            // Shown right away; the handler corrects it on failure.
                            submitView.setState(1);
                            infoText.setText("设置您要行驶的路线后开始匹配");
                        }
                    }
                    break;
                //隐藏运单
                case R.id.activity_release_waybill:
                    // Tapping anywhere on the overlay itself closes it.
                    hideWaybill();
                    break;
            }
        }
    };

    private TextView beginText;
    private TextView endText;
    private TextView infoText;
    private AnimationView submitView;

    /**
     * Route endpoints: initData fills them in onCreate before any click can read them, and OK
     * results from PositionActivity replace them.
     */
    private AddressInfo beginPosition;
    private AddressInfo endPosition;

    /**
     * Item and operation clicks both open CInfoActivity with type 10 under request 102, whose OK
     * result hides the panel; header clicks open UInfoActivity for the waybill's user.
     */
    private WaybillAdapter.WaybillClickListener waybillListener = new WaybillAdapter.WaybillClickListener() {
        @Override
        public void onItemClick(Waybill waybill) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("entity", waybill);
            bundle.putInt("type", 10);
            intent.putExtras(bundle);
            intent.setClass(ReleaseActivity.this, CInfoActivity.class);
            startActivityForResult(intent, 102);
        }

        @Override
        public void onHeaderClick(Waybill waybill) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("entity", waybill.getUser());
            intent.putExtras(bundle);
            intent.setClass(ReleaseActivity.this, UInfoActivity.class);
            startActivity(intent);
        }

        // Does nothing; bind also hides the call button in the panel.
        @Override
        public void onCallClick(Waybill waybill) {

        }

        @Override
        public void onOperationClick(Waybill waybill) {
            onItemClick(waybill);
        }
    };

    /**
     * Null whenever no receiver is registered; the register and unregister helpers keep to this so
     * onPause can call unregister at any time.
     */
    private WaybillReceiver waybillReceiver;

    /**
     * Overlay that shows a pushed waybill; whether it is GONE decides what back does.
     */
    private LinearLayout waybillLayout;
    private WaybillViewHolder waybillHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release);

        // Views must be looked up before initData, which writes to beginText, infoText and
        // submitView; the panel must exist before onResume or back reads waybillLayout.
        initViews();
        initToolbar();
        bindClickListeners();
        initData();
        initWaybillPanel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and cancelled details leave the route and panel unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    beginPosition = (AddressInfo) data.getSerializableExtra("entity");
                    // The start shows only the city name, while the destination below shows its
                    // display name.
                    beginText.setText(beginPosition.getCityName());
                    break;
                case 101:
                    endPosition = (AddressInfo) data.getSerializableExtra("entity");
                    endText.setText(endPosition.getDisplayName());
                    break;
                case 102://关闭运单详情返回
                    // Coming back from waybill details with OK closes the panel that opened them.
                    hideWaybill();
                    break;
            }
        }
    }

    private void initViews() {
        beginText = (TextView) findViewById(R.id.activity_release_begin_text);
        endText = (TextView) findViewById(R.id.activity_release_end_text);
        infoText = (TextView) findViewById(R.id.activity_release_info_text);
        submitView = (AnimationView) findViewById(R.id.activity_release_submit);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_release_toolbar);
        this.setSupportActionBar(toolbar);
    }

    //绑定单击监听
    private void bindClickListeners() {
        findViewById(R.id.activity_release_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_release_plan).setOnClickListener(clickListener);
        findViewById(R.id.activity_release_begin).setOnClickListener(clickListener);
        findViewById(R.id.activity_release_end).setOnClickListener(clickListener);
        findViewById(R.id.activity_release_submit).setOnClickListener(clickListener);
    }

    //初始化数据
    private void initData() {
        //更新位置
        sendBroadcast(new Intent("com.Valrerel.Carry_O.ACTION_SUBMITLOCATION_ONCE"));

        //设置默认起发地与目的地
        if (((MatchState) ApplicationEx.getManager().getUserInfo()).getReleaseState() == 0) {
            // Null on a fresh creation, so the start defaults to the device's last location when a
            // route is not being published.
            if (beginPosition == null) {
                if (ApplicationEx.getLocation() == null || ApplicationEx.getLocation().getCityCode() == null) {
                    // With no location or no city code, the start is left unset and submit shows
                    // the missing-start dialog.
                    beginPosition = new AddressInfo();
                } else {
                    // The city code string is parsed to an int and looked up as a Bd id in the
                    // geocode table.
                    beginPosition = GeocodeDao.getInstance().getByBdId(Integer.parseInt(ApplicationEx.getLocation().getCityCode()));
                    // A city the geocode table lacks leaves the start unset (code 0).
                    if (beginPosition == null) beginPosition = new AddressInfo();
                    // Coordinates and street address always come from the live location, laid over
                    // the looked-up city row.
                    beginPosition.setLatitude(ApplicationEx.getLocation().getLatitude()).setLongitude(ApplicationEx.getLocation().getLongitude()).setAddress(ApplicationEx.getLocation().getAddrStr());
                    beginText.setText(beginPosition.getCityName());
                }
            }
            if (endPosition == null) {
                endPosition=new AddressInfo();
            }
            //设置按钮状态
            submitView.setState(1);
            infoText.setText("设置您要行驶的路线后开始匹配");
        } else {
            // While a route is published, the stored route from MatchState is shown in place of
            // the location defaults.
            beginPosition = ((MatchState) ApplicationEx.getManager().getUserInfo()).getReleaseBegin();
            beginText.setText(beginPosition.getCityName());
            endPosition = ((MatchState) ApplicationEx.getManager().getUserInfo()).getReleaseEnd();
            endText.setText(endPosition.getDisplayName());
            infoText.setText("不点击结束匹配,退出该界面,系统会在后台继续为你匹配");
        }

        //设置出发地与目的地的类型
        beginPosition.setType(1);
        beginPosition.setFlag(1);
        endPosition.setType(3);
        endPosition.setFlag(1);
    }

    //拦截返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key does the same as the toolbar back: it closes the panel and
        // consumes the key, or finishes the activity and passes the key on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (waybillLayout.getVisibility() != View.GONE) {
                hideWaybill();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a published route listens for waybills, which pairs with the unregister in onPause.
        if (((MatchState) ApplicationEx.getManager().getUserInfo()).getReleaseState() == 1) {
            registerWaybillReceiver();
            submitView.setState(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Does nothing when no receiver is registered.
        unregisterWaybillReceiver();
    }

    //运单面板视图
    private class WaybillViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * A RecyclerView.ViewHolder used outside any list: it binds one waybill into the panel
         * views found under the activity root.
         */
        private TextView beginText, endText, dateText, cargoText, getText, remarkText;
        private CircleImageView headerImage;
        private ImageView signatureImage1, signatureImage2;
        private LinearLayout noReadLayout;
        private LinearLayout buttonLayout;
        private Button callButton;
        private View lineView;
        private Button operationButton;

        private View itemView;
        private WaybillAdapter.WaybillClickListener listener;

        /**
         * Null until the first bind; onClick ignores clicks until then.
         */
        private Waybill waybill;

        public WaybillViewHolder(View view, WaybillAdapter.WaybillClickListener listener) {
            super(view);
            itemView = view;

            beginText = (TextView) view.findViewById(R.id.fragment_waybill_recyclerview_item_begin_text);
            endText = (TextView) view.findViewById(R.id.fragment_waybill_recyclerview_item_end_text);
            dateText = (TextView) view.findViewById(R.id.fragment_waybill_recyclerview_item_date_text);
            cargoText = (TextView) view.findViewById(R.id.fragment_waybill_recyclerview_item_cargo_text);
            getText = (TextView) view.findViewById(R.id.fragment_waybill_recyclerview_item_get_text);
            remarkText = (TextView) view.findViewById(R.id.fragment_waybill_recyclerview_item_remake_text);
            headerImage = (CircleImageView) view.findViewById(R.id.fragment_waybill_recyclerview_item_header);
            signatureImage1 = (ImageView) view.findViewById(R.id.fragment_waybill_recyclerview_item_signature_item1);
            signatureImage2 = (ImageView) view.findViewById(R.id.fragment_waybill_recyclerview_item_signature_item2);
            noReadLayout = (LinearLayout) view.findViewById(R.id.fragment_waybill_recyclerview_item_noread);
            buttonLayout = (LinearLayout) view.findViewById(R.id.fragment_waybill_recyclerview_item_button);
            callButton = (Button) view.findViewById(R.id.fragment_waybill_recyclerview_item_call);
            lineView = view.findViewById(R.id.fragment_waybill_recyclerview_item_line);
            operationButton = (Button) view.findViewById(R.id.fragment_waybill_recyclerview_item_operation);

            // itemView is the activity root passed in by initWaybillPanel, so a click on the root
            // opens details for the bound waybill.
            itemView.setOnClickListener(this);
            headerImage.setOnClickListener(this);
            callButton.setOnClickListener(this);
            operationButton.setOnClickListener(this);

            this.listener = listener;
        }

        public void bind(Waybill waybill) {
            this.waybill = waybill;
            // A null or empty head picture URL falls back to the default drawable; otherwise
            // ImageLoader loads it into the circle view.
            if (waybill.getUser().getHeadpic() != null && waybill.getUser().getHeadpic().length() > 0)
                ImageLoader.getInstance().displayImage(waybill.getUser().getHeadpic(), headerImage);
            else
                headerImage.setImageResource(R.drawable.fragment_centre_header_normal);
            beginText.setText(waybill.getBeginAddress().getDisplayName());
            endText.setText(waybill.getEndAddress().getDisplayName());
            dateText.setText(waybill.getDate().getText());
            // Example: cargo name "Coal", amount 10, unit 0 and freight 1500.7 give "Coal 10吨 运费
            // 1500"; the int cast truncates, a freight of 0.0 shows 面议, and any nonzero unit shows
            // 方.
            cargoText.setText(CargoTypeDao.getInstance().getById(waybill.getCargoTypeId()).getName() + " " + waybill.getAmount() + ((waybill.getUnit() == 0) ? "吨" : "方")
                    + " 运费 " + ((waybill.getFreight() == 0.0) ? "面议" : String.valueOf((int) waybill.getFreight())));
            // Builds "需 " followed by the length type name and the vehicle type name, both looked
            // up by id.
            getText.setText("需 " + LengthTypeDao.getInstance().getById(waybill.getLengthTypeId()).getName() + " " + VehicleTypeDao.getInstance().getById(waybill.getVehicleTypeId()).getName());
            // Null, empty or whitespace-only remarks show the placeholder text.
            remarkText.setText((waybill.getRemark() == null || waybill.getRemark().trim().equals("")) ? "无备注信息" : waybill.getRemark());
            // The unread marker stays visible until WaybillDao reports this waybill as read.
            noReadLayout.setVisibility(WaybillDao.getInstance().isRead(waybill) ? View.GONE : View.VISIBLE);
            // The first badge shows only when guaranteeStatus is 1; bind never touches
            // signatureImage2.
            signatureImage1.setVisibility((waybill.getUser().getGuaranteeStatus() == 1) ? View.VISIBLE : View.GONE);

            // The panel always hides the call button and its divider and turns the operation
            // button into a details button.
            callButton.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            operationButton.setVisibility(View.VISIBLE);
            operationButton.setText("查看详情");
        }

        @Override
        public void onClick(View v) {
            // With a null listener, or before a waybill is bound, clicks are ignored.
            if (listener != null && waybill != null) {
                if (v.getId() == itemView.getId()) {
                    listener.onItemClick(waybill);
                } else if (v.getId() == headerImage.getId()) {
                    listener.onHeaderClick(waybill);
                } else if (v.getId() == callButton.getId()) {
                    listener.onCallClick(waybill);
                } else if (v.getId() == operationButton.getId()) {
                    listener.onOperationClick(waybill);
                }
            }
        }
    }

    private void initWaybillPanel(){
        waybillLayout = (LinearLayout)findViewById(R.id.activity_release_waybill);
        // Built on the root view, so the item views are found anywhere in the activity layout.
        waybillHolder = new WaybillViewHolder(findViewById(R.id.activity_release_root),waybillListener);
        // Clicks on the overlay go to clickListener, whose activity_release_waybill case hides the
        // panel.
        waybillLayout.setOnClickListener(clickListener);
    }

    //显示运单面板
    private void showWaybill(Waybill waybill) {
        // Each new push rebinds the one holder, so the latest waybill replaces the one shown.
        waybillLayout.setVisibility(View.VISIBLE);
        waybillHolder.bind(waybill);
    }

    private void hideWaybill(){
        waybillLayout.setVisibility(View.GONE);
    }

    //运单广播接收者
    public class WaybillReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the JSON that JPush puts in EXTRA_EXTRA; only type 204 is shown, from its
            // "data" field. Missing extras or bad JSON are caught and printed, and the panel stays
            // as it was.
            Bundle bundle = intent.getExtras();
            try {
                JSONObject jo =JSONObject.parseObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                int type=jo.getIntValue("type");
                if(type==204) {
                    Waybill waybill =SerialNetReceiver.parseWaybill(jo.getString("data"));
                    showWaybill(waybill);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reuses any existing instance and listens for JPush notification-received broadcasts that
     * carry this app's package as their category.
     */
    private void registerWaybillReceiver(){
        if(waybillReceiver==null){
            waybillReceiver = new WaybillReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        filter.addCategory(getPackageName());
        registerReceiver(waybillReceiver, filter);
    }

    private void unregisterWaybillReceiver(){
        if(waybillReceiver!=null){
            unregisterReceiver(waybillReceiver);
            // Clearing the field lets the next register create a fresh receiver and turns repeated
            // unregister calls into no-ops.
            waybillReceiver=null;
        }
    }
}
