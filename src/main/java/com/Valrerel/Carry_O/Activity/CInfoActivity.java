/*
 * Shows one waybill passed in through the launching Intent, together with an int type that, with
 * the waybill's state number, decides which action buttons appear. onCreate reads the extras,
 * binds views and listeners, fills the screen and builds the progress dialog. refreshView runs
 * again on every resume and also marks the waybill as read through WaybillDao. One click listener
 * routes every tap: user info, route map and complaint open other activities with the waybill or
 * its user, and the call button opens the dialer. The operation button grabs the waybill (state
 * 0), requests finishing it (state 4) or opens evaluation (state 7); grab and finish results
 * arrive on Handlers given to WaybillClient, which update the local waybill, set RESULT_OK and
 * close the screen.
 */
package com.Valrerel.Carry_O.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Valrerel.Carry_O.Client.BaseClient;
import com.Valrerel.Carry_O.Client.WaybillClient;
import com.Valrerel.Carry_O.Expand.ApplicationEx;
import com.Valrerel.Carry_O.Expand.MessageDialog;
import com.Valrerel.Carry_O.Expand.ProgressDialog;
import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.dao.CargoTypeDao;
import com.Valrerel.Carry_O.dao.GeocodeDao;
import com.Valrerel.Carry_O.dao.LengthTypeDao;
import com.Valrerel.Carry_O.dao.VehicleTypeDao;
import com.Valrerel.Carry_O.dao.WaybillDao;
import com.Valrerel.Carry_O.model.Waybill;

/**
 * Class  : CInfoActivity
 * Desc   : 货运信息活动
 */
public class CInfoActivity extends AppCompatActivity{
    private String      className     = getClass().getName();

    /**
     * Sends the grab and finish requests; it is created in onCreate, so it exists before any click
     * can reach it.
     */
    private WaybillClient                client;
    /**
     * Waybill read from the "entity" extra. After a successful grab its grabber ids are changed
     * locally, and after a finish request its state is changed locally.
     */
    private Waybill                 waybill;

    /**
     * Read from the "type" extra and consulted only while the waybill state is 0: 10 shows grab,
     * 11 shows push, 4 shows call only, and any other value leaves the buttons as the layout
     * defines them.
     */
    private int             type;

    private TextView        codeText;
    private TextView        beginCityText;
    private TextView        beginAddrText;
    private TextView        endCityText;
    private TextView        endAddrText;
    private TextView        mapText;
    private TextView        contactText;
    private TextView        loadTimeText;

    private TextView        ctypeText;
    private TextView        countText;
    private TextView        moneyText;
    private TextView        remarkText;

    private TextView        vehicleTypeText;
    private TextView        vehicleLengthText;

    private LinearLayout    buttonLayout;
    private Button          complainButton;
    private Button          callButton;
    private View            divider;
    private Button          operationButton;

    /**
     * Shown after each grab or finish request starts, and dismissed in the result handler whatever
     * message arrives.
     */
    private ProgressDialog  progressDialog;

    /**
     * 生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cinfo);

        client = new WaybillClient();

        // Order matters here: readIntent must run before refreshView because refreshView
        // dereferences waybill, and bindViews must run before it because refreshView writes into
        // the bound views.
        readIntent();
        initToolbar();
        bindViews();
        bindListeners();
        refreshView();
        // Created last; it is only used from click handlers, which cannot run until onCreate has
        // returned.
        initDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the screen and marks the waybill read again whenever the activity comes back to
        // the foreground, for example after EvaluateActivity closes; on first start it therefore
        // runs twice, once from onCreate.
        refreshView();
    }

    /**
     * 读取传递的数据
     */
    private void readIntent() {
        try {
            // Both values come from the same extras Bundle, and "type" is unboxed from an Integer.
            waybill = (Waybill) getIntent().getExtras().getSerializable("entity");
            type = (Integer) getIntent().getExtras().getSerializable("type");

        } catch (ClassCastException e) {
            // A wrong extra type is rethrown as a ClassCastException with this activity's
            // description in the message; other exceptions pass through unchanged.
            throw new ClassCastException(toString() + " must put entity on WaybillEntity");
        }
    }

    /**
     * 初始化Toolbar
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_cinfo_toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        codeText                = (TextView) findViewById(R.id.activity_cinfo_code_text);

        beginCityText           = (TextView) findViewById(R.id.activity_cinfo_bcity_text);
        beginAddrText           = (TextView) findViewById(R.id.activity_cinfo_baddr_text);

        endCityText             = (TextView) findViewById(R.id.activity_cinfo_ecity_text);
        endAddrText             = (TextView) findViewById(R.id.activity_cinfo_eaddr_text);

        mapText                 = (TextView) findViewById(R.id.activity_cinfo_map_text);
        contactText             = (TextView) findViewById(R.id.activity_cinfo_contact_text);
        loadTimeText            = (TextView) findViewById(R.id.activity_cinfo_loadtime_text);


        ctypeText               = (TextView) findViewById(R.id.activity_cinfo_ctype_text);
        countText               = (TextView) findViewById(R.id.activity_cinfo_ccount_text);
        moneyText               = (TextView) findViewById(R.id.activity_cinfo_money_text);
        remarkText              = (TextView) findViewById(R.id.activity_cinfo_remark_text);


        vehicleTypeText         = (TextView) findViewById(R.id.activity_cinfo_vtype_text);
        vehicleLengthText       = (TextView) findViewById(R.id.activity_cinfo_vlength_text);

        complainButton          = (Button)   findViewById(R.id.activity_cinfo_complain);

        buttonLayout            = (LinearLayout) findViewById(R.id.activity_cinfo_button);
        callButton              = (Button)   findViewById(R.id.activity_cinfo_call);
        divider                 = findViewById(R.id.activity_cinfo_line);
        operationButton         = (Button)   findViewById(R.id.activity_cinfo_operation);
    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        findViewById(R.id.activity_cinfo_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_cinfo_uinfo).setOnClickListener(clickListener);
        findViewById(R.id.activity_cinfo_complain).setOnClickListener(clickListener);
        findViewById(R.id.activity_cinfo_map).setOnClickListener(clickListener);
        findViewById(R.id.activity_cinfo_call).setOnClickListener(clickListener);
        findViewById(R.id.activity_cinfo_operation).setOnClickListener(clickListener);
    }

    /**
     * 刷新本活动用户界面
     */
    private void refreshView() {
        // Runs on every refresh, before any field is filled.
        WaybillDao.getInstance().markAsRead(waybill);

        codeText.setText(waybill.getCode());

        // The start line is the name of the region that GeocodeDao.getParentRegion returns for the
        // begin address code with argument 0, then " - ", then the address's city; the end line is
        // built the same way.
        beginCityText.setText(GeocodeDao.getInstance().getParentRegion(waybill.getBeginAddress().getCode(), 0).getName() + " - " + waybill.getBeginAddress().getCity());
        beginAddrText.setText(waybill.getBeginAddress().getName());

        endCityText.setText(GeocodeDao.getInstance().getParentRegion(waybill.getEndAddress().getCode(), 0).getName() + " - " + waybill.getEndAddress().getCity());
        endAddrText.setText(waybill.getEndAddress().getName());

        // The contact shows the waybill owner's verified name, not a phone number; the number is
        // only used by the call button.
        contactText.setText(waybill.getUser().getVerifyName());
        loadTimeText.setText(waybill.getDate().getText());


        ctypeText.setText(CargoTypeDao.getInstance().getById(waybill.getCargoTypeId()).getName());
        // Unit 0 appends " 吨" (tons) and every other unit appends " 方" (cubic meters); an amount
        // that prints as 12 with unit 0 becomes "12 吨".
        countText.setText(waybill.getAmount() + (waybill.getUnit() == 0 ? " 吨" : " 方"));
        // Freight 0 means the price is to be negotiated and shows "面议"; otherwise the number is
        // followed by "元", so 500 becomes "500元".
        moneyText.setText(waybill.getFreight() == 0 ? "面议" : (waybill.getFreight() + "元"));
        // A null, empty or whitespace-only remark shows the placeholder "无备注信息"; any other remark
        // is shown untrimmed.
        remarkText.setText((waybill.getRemark() == null || waybill.getRemark().trim().equals("")) ? "无备注信息" : waybill.getRemark());

        // The vehicle type and length names are looked up by id in their own DAOs, the same way as
        // the cargo type.
        vehicleTypeText.setText(VehicleTypeDao.getInstance().getById(waybill.getVehicleTypeId()).getName());
        vehicleLengthText.setText(LengthTypeDao.getInstance().getById(waybill.getLengthTypeId()).getName());


        // The button layout follows the waybill state. Each handled case sets all three views, so
        // a rerun cannot leave a button from an earlier state visible; states other than 0, 4, 6,
        // 7 and 8 leave them untouched.
        switch (waybill.getState()) {
            case 0:
                // In state 0 the label depends on the launch type. The label is not what runs on a
                // tap: the operation handler looks only at the state.
                if(type == 10) {
                    callButton.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    operationButton.setVisibility(View.VISIBLE);
                    operationButton.setText("抢单");
                } else if(type == 11){
                    callButton.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    operationButton.setVisibility(View.VISIBLE);
                    operationButton.setText("推送运单");
                } else if(type == 4) {
                    callButton.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.GONE);
                    operationButton.setVisibility(View.GONE);
                    // The text is cleared while the button is hidden.
                    operationButton.setText("");
                }
                break;

            // State 4 offers finishing the waybill alongside the call button.
            case 4:
                callButton.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                operationButton.setVisibility(View.VISIBLE);
                operationButton.setText("完成运单");
                break;

            // State 6 is the state set locally after a finish request, so only calling remains.
            case 6:
                callButton.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
                operationButton.setVisibility(View.GONE);
                operationButton.setText("");
                break;

            // State 7 offers mutual evaluation, which opens EvaluateActivity.
            case 7:
                callButton.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                operationButton.setVisibility(View.VISIBLE);
                operationButton.setText("互相评价");
                break;

            // State 8 keeps the operation button visible as a label; tapping it only shows a
            // toast.
            case 8:
                callButton.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                operationButton.setVisibility(View.VISIBLE);
                operationButton.setText("已被取消");
                break;
        }
    }

    /**
     * 初始化对话框
     */
    private void initDialog() {
        // Built once with the message "正在处理中..." and reused for both grab and finish requests.
        progressDialog = new ProgressDialog.ProgressDialogBuilder(this).setMessage("正在处理中...").create();
    }


    /**
     * 监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_cinfo_back:
                    finish();
                    break;

                // Passes the waybill's user under "entity" to UInfoActivity.
                case R.id.activity_cinfo_uinfo:
                    Intent intent_u = new Intent();
                    Bundle bundle_u = new Bundle();
                    bundle_u.putSerializable("entity", waybill.getUser());
                    intent_u.putExtras(bundle_u);
                    intent_u.setClass(CInfoActivity.this, UInfoActivity.class);
                    startActivity(intent_u);
                    break;

                // Passes the whole waybill under "entity" to JourneyActivity.
                case R.id.activity_cinfo_map:
                    Intent intent_m = new Intent();
                    Bundle bundle_m = new Bundle();
                    bundle_m.putSerializable("entity", waybill);
                    intent_m.putExtras(bundle_m);
                    intent_m.setClass(CInfoActivity.this, JourneyActivity.class);
                    startActivity(intent_m);
                    break;

                case R.id.activity_cinfo_complain:
                    // A complaint needs only a login check; when checkLoggedIn returns false the
                    // tap ends here. The user and waybill are passed as "uentity" and "wentity".
                    if(!ApplicationEx.getManager().checkLoggedIn(CInfoActivity.this))
                        return;
                    Intent intent_c = new Intent();
                    Bundle bundle_c = new Bundle();
                    bundle_c.putSerializable("uentity", waybill.getUser());
                    bundle_c.putSerializable("wentity", waybill);
                    intent_c.putExtras(bundle_c);
                    intent_c.setClass(CInfoActivity.this, ComplainActivity.class);
                    startActivity(intent_c);
                    break;

                case R.id.activity_cinfo_call:
                    // Calling needs the verify check and then the login check, in that order;
                    // either returning false ends the tap.
                    if(!ApplicationEx.getManager().checkVerifyStatus(CInfoActivity.this))
                        return;
                    if(!ApplicationEx.getManager().checkLoggedIn(CInfoActivity.this))
                        return;
                    // ACTION_DIAL opens the dialer with the owner's number filled in; it does not
                    // place the call by itself.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + waybill.getUser().getPhone()));
                    startActivity(intent);
                    break;

                case R.id.activity_cinfo_operation:
                    // Same two checks, in the same order, as the call button.
                    if(!ApplicationEx.getManager().checkVerifyStatus(CInfoActivity.this))
                        return;
                    if(!ApplicationEx.getManager().checkLoggedIn(CInfoActivity.this))
                        return;
                    // The action is chosen by the waybill state alone, while type only changes the
                    // button label and visibility; states 4, 6, 7 and 8 have actions, and any
                    // unlisted state does nothing.
                    switch (waybill.getState()) {
                        case 0:
                            // 已抢过该运单的用户不再重复抢单
                            if(waybill.getGrabberIds() != null) {
                                // grabberIds is a comma-separated list of user ids; for example
                                // "12, 35" splits into "12" and " 35". Each part is trimmed, empty
                                // parts are skipped, and a part equal to the current user id stops
                                // the grab with a toast.
                                String[] grabberIds = waybill.getGrabberIds().split(",");
                                for(String s : grabberIds) {
                                    s = s.trim();
                                    if(s != null && !s.equals("") && Integer.valueOf(s).intValue() == ApplicationEx.getManager().getUserInfo().getId()) {
                                        Toast.makeText(CInfoActivity.this, "您已抢过这个货单,请等待货主选择.", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            }

                            // The grab runs asynchronously and the Handler receives its outcome;
                            // the waybill is only changed locally after a success code arrives.
                            client.grab(waybill, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    switch (msg.what) {
                                        case WaybillClient.STATE_GRAB_GRABED:
                                            // Appends the current user id to the local grabber
                                            // list, or starts the list if it was null: null
                                            // becomes "35" and "12" becomes "12,35".
                                            waybill.setGrabberIds((waybill.getGrabberIds() == null ? "" : (waybill.getGrabberIds() + ",")) + ApplicationEx.getManager().getUserInfo().getId());
                                            Toast.makeText(ApplicationEx.getAppContext(), "抢单已经成功,请等待货主选择.", Toast.LENGTH_SHORT).show();
                                            setResult(RESULT_OK);
                                            finish();
                                            break;

                                        case WaybillClient.STATE_GRAB_ERROR:
                                            Toast.makeText(ApplicationEx.getAppContext(), "抢单失败.\n错误码:0xF00F", Toast.LENGTH_SHORT).show();
                                            break;

                                        // The generic success code is handled the same way as
                                        // STATE_GRAB_GRABED, only with different toast text.
                                        case BaseClient.STATE_GLOBAL_SUCCEED:
                                            waybill.setGrabberIds((waybill.getGrabberIds() == null ? "" : (waybill.getGrabberIds() + ",")) + ApplicationEx.getManager().getUserInfo().getId());
                                            Toast.makeText(ApplicationEx.getAppContext(), "抢单成功,请等待货主选择.", Toast.LENGTH_SHORT).show();
                                            setResult(RESULT_OK);
                                            finish();
                                            break;

                                        // The failure codes only show a toast, so the screen stays
                                        // open for another try.
                                        case BaseClient.STATE_GLOBAL_FAILURE:
                                            Toast.makeText(ApplicationEx.getAppContext(), "抢单失败,请等待重试.", Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                    // Runs for every message, including codes no case matches, so
                                    // the dialog never stays up after a reply.
                                    progressDialog.dismiss();
                                }
                            });
                            // Shown after the request is started; the handler dismisses it.
                            progressDialog.show();
                            break;

                        case 4:
                            // Finishing needs confirmation: only the positive button sends the
                            // request, and the negative one just closes the dialog.
                            new MessageDialog.MessageDialogBuilder(CInfoActivity.this).setTitle("提示").setMessage("确认结束吗?")
                                    .setPositiveButton("继续结束", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            client.finish(waybill, new Handler() {
                                                @Override
                                                public void handleMessage(Message msg) {
                                                    super.handleMessage(msg);
                                                    switch (msg.what) {
                                                        // STATE_FINISH_ERROR is treated as the waybill
                                                        // already having changed elsewhere, so the screen
                                                        // closes with RESULT_OK just as on success.
                                                        case WaybillClient.STATE_FINISH_ERROR:
                                                            Toast.makeText(ApplicationEx.getAppContext(), "运单状态已经更新,请刷新后重试.", Toast.LENGTH_SHORT).show();
                                                            setResult(RESULT_OK);
                                                            finish();
                                                            break;

                                                        case BaseClient.STATE_GLOBAL_SUCCEED:
                                                            // The local state becomes 6; a later tap in that
                                                            // state only shows the already-requested toast.
                                                            waybill.setState(6);
                                                            Toast.makeText(ApplicationEx.getAppContext(), "发起成功,请等待货主同意.", Toast.LENGTH_SHORT).show();
                                                            setResult(RESULT_OK);
                                                            finish();
                                                            break;
                                                    }
                                                    progressDialog.dismiss();
                                                }
                                            });
                                            progressDialog.show();
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .create().show();
                            break;

                        case 6:
                            // State 6 means a finish request is already pending, so nothing is
                            // sent again.
                            Toast.makeText(CInfoActivity.this, "您已申请结束运单,请勿重复提交.如货主未操作,订单将在24小时后自动完成.", Toast.LENGTH_LONG).show();
                            break;

                        case 8:
                            Toast.makeText(CInfoActivity.this, "该运单已取消,禁止操作.", Toast.LENGTH_SHORT).show();
                            break;

                        // State 7 opens EvaluateActivity with the waybill; startActivity is used,
                        // so no result comes back here.
                        case 7:
                            Intent intent_f = new Intent();
                            Bundle bundle_f = new Bundle();
                            bundle_f.putSerializable("entity", waybill);
                            intent_f.putExtras(bundle_f);
                            intent_f.setClass(CInfoActivity.this, EvaluateActivity.class);
                            startActivity(intent_f);
                            break;
                    }
                    break;
            }
        }
    };
}
