/*
 * Lets the user publish, update or cancel a planned trip made of a date, a start and a
 * destination. initData fills the three values either with defaults (next-day midnight, start from
 * the current location, empty destination) or from the plan already stored in the user's match
 * state. Each value is changed in a child screen started for a result: DateActivity with request
 * 100, PositionActivity with 101 and 102. onActivityResult stores the returned value and
 * re-enables the release button. The release and cancel clicks send requests through the
 * application manager, and the handlers passed with them switch the screen between new-plan mode
 * and update mode.
 */
package com.Valrerel.Carry_O.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Valrerel.Carry_O.Client.BaseClient;
import com.Valrerel.Carry_O.Expand.ApplicationEx;
import com.Valrerel.Carry_O.Expand.MessageDialog;
import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.dao.GeocodeDao;
import com.Valrerel.Carry_O.model.AddressInfo;
import com.Valrerel.Carry_O.model.DateBuilder;
import com.Valrerel.Carry_O.model.MatchState;

import java.util.Calendar;

public class PlanActivity extends AppCompatActivity{
    /* private variable*/
    private DateBuilder entity;
    /**
     * Both are filled by initData before any picker can open. The type and flag set at its end are
     * what is sent to PositionActivity, and a picker result replaces the whole object.
     */
    private AddressInfo beginPosition, endPosition;


    /* Views */
    private TextView cancelButton, dateText, beginText, endText, infoText;
    /**
     * Disabled while an unchanged stored plan is shown and while a release is in flight. Each
     * accepted picker result enables it again.
     */
    private Button releaseButton;


    /* variable*/
    private String className=getClass().getName();
    /**
     *
     * 复写startActivityForResult回调方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without a choice returns nothing useful, so only RESULT_OK results are
        // read.
        if(resultCode!=RESULT_OK){
            return;
        }

        switch (requestCode){
            /** 发起*/
            //时间信息
            case 100:
                // The date comes back from DateActivity under the same "entity" key it was sent
                // with.
                DateBuilder dateBuilder=(DateBuilder)data.getSerializableExtra("entity");

                Calendar newDay=Calendar.getInstance();
                newDay.setTime(dateBuilder.getDate());

                Calendar oldDay=Calendar.getInstance();
                oldDay.setTime(entity.getDate());

                // Only the day of the year is compared, so a new pick on the same day is dropped.
                // For example, an old value of day 60 at 00:00 and a new value of day 60 at 08:00
                // match, and the text and button stay as they were.
                if(newDay.get(Calendar.DAY_OF_YEAR)== oldDay.get(Calendar.DAY_OF_YEAR)){
                    break;
                }
                entity =dateBuilder;
                dateText.setText(entity.getText());
                releaseButton.setEnabled(true);
                break;

            //发起位置
            case 101:
                // The start is always replaced and enables the button, even when the same place is
                // picked again. The full address is shown, not the city name.
                beginPosition =(AddressInfo)data.getSerializableExtra("entity");
                beginText.setText(beginPosition.getAddress());
                releaseButton.setEnabled(true);
                break;

            //目的位置
            case 102:
                AddressInfo result=(AddressInfo)data.getSerializableExtra("entity");

                // Destinations are compared by code only, so picking the same city again keeps the
                // old object and leaves the button state alone. The destination line shows the
                // city name.
                if(endPosition.getCode()==result.getCode()){
                    break;
                }
                endPosition =result;
                endText.setText(endPosition.getCityName());
                releaseButton.setEnabled(true);
                break;
        }
    }

    /**
     *
     * 复写 onCreate方法
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_plan);

        // Views must be looked up before initData, which writes into them. The window width is set
        // first, on the root from the layout.
        initWindowSize();   //初始化窗口大小
        initViews();        //初始化组件
        bindClickListeners();
        initData();
    }


    /**
     *
     * 初始化窗口大小
     */
    private void initWindowSize(){
        Display display = getWindowManager().getDefaultDisplay();
        Point point=new Point();
        display.getSize(point);
        LinearLayout view=(LinearLayout)findViewById(R.id.activity_plan_root);
        // Width is 86% of the display width, truncated by the int cast. For example, a 1080 px
        // display gives (int)928.8 = 928.
        view.getLayoutParams().width=(int)(point.x*0.86);
    }


    /**
     *
     * 初始化组件
     *
     */
    private void initViews(){
        cancelButton=(TextView)findViewById(R.id.activity_plan_cancel);
        dateText=(TextView)findViewById(R.id.activity_plan_date);
        beginText=(TextView)findViewById(R.id.activity_plan_begin_text);
        endText=(TextView)findViewById(R.id.activity_plan_end_text);
        infoText=(TextView)findViewById(R.id.activity_plan_info_text);
        releaseButton=(Button)findViewById(R.id.activity_plan_release);
    }


    /**
     *
     * 绑定点击事件监听器
     *
     */
    private void bindClickListeners(){
        findViewById(R.id.activity_plan_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_plan_cancel).setOnClickListener(clickListener);
        findViewById(R.id.activity_plan_date).setOnClickListener(clickListener);
        findViewById(R.id.activity_plan_begin).setOnClickListener(clickListener);
        findViewById(R.id.activity_plan_end).setOnClickListener(clickListener);
        findViewById(R.id.activity_plan_release).setOnClickListener(clickListener);
    }


    /**
     *
     * 初始化数据
     *
     */
    private void initData(){
        // Asks once, by a system broadcast, for the current location to be submitted. Whatever
        // handles this action is not in this activity.
        sendBroadcast(new Intent("com.Valrerel.Carry_O.ACTION_SUBMITLOCATION_ONCE"));

        //按照匹配状态进行初始化
        if(((MatchState)ApplicationEx.getManager().getUserInfo()).getPlanState()==0){
            /** 未发布预约车源 */

            /** 时间信息 */
            if(entity ==null) entity =new DateBuilder();
            //设置为次日零点
            Calendar calendar=Calendar.getInstance();
            // Clears the time fields, then adds one day. At 15:30 on day 120 this becomes
            // 00:00:00.000 on day 121.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            entity.setDate(calendar.getTime());

            entity.refresh();

            //设置日期文本信息
            dateText.setText(entity.getText());

            /** 设置发起位置*/
            if(beginPosition==null){
                // The start is looked up only when both the location and its city code exist.
                // Integer.parseInt throws NumberFormatException if the code is not numeric.
                if(ApplicationEx.getLocation() != null && ApplicationEx.getLocation().getCityCode() != null) {
                    beginPosition = GeocodeDao.getInstance().getByBdId(Integer.parseInt(ApplicationEx.getLocation().getCityCode()));
                    // A city the geocode table lacks leaves the start unset (code 0).
                    if (beginPosition == null) beginPosition = new AddressInfo();
                    // Coordinates and street address come from the current location, laid over the
                    // city record found for its code.
                    beginPosition
                            .setLatitude(ApplicationEx.getLocation().getLatitude())
                            .setLongitude(ApplicationEx.getLocation().getLongitude())
                            .setAddress(ApplicationEx.getLocation().getAddrStr());
                    beginText.setText(beginPosition.getAddress());
                }else{
                    // Without a location the start stays empty, and the release click then stops
                    // at its code check while the code is 0.
                    beginPosition=new AddressInfo();
                }
            }

            /** 设置目的位置*/
            if(endPosition==null){
                // A new destination is only created when none is held yet, so a value kept by the
                // field is not reset here.
                endPosition=new AddressInfo();
            }

            /** 更新发布按钮*/
            releaseButton.setEnabled(true);
        }else{

            /** 已经发布预约车源 */
            //初始化信息
            entity =((MatchState)ApplicationEx.getManager().getUserInfo()).getPlanDate();
            // An existing plan is shown as stored. The button stays disabled until a picker
            // returns a change, and the cancel button is shown.
            dateText.setText(entity.getText());
            beginPosition =((MatchState)ApplicationEx.getManager().getUserInfo()).getPlanBegin();
            beginText.setText(beginPosition.getAddress());
            endPosition=((MatchState)ApplicationEx.getManager().getUserInfo()).getPlanEnd();
            endText.setText(endPosition.getCityName());

            /** 设置更新发布按钮*/
            infoText.setText("修改信息后可更新发布");
            cancelButton.setVisibility(View.VISIBLE);
            releaseButton.setText("更新预约车源");
            releaseButton.setEnabled(false);
        }
        // Runs after both branches, so stored plan addresses get the same start type 1 and
        // destination type 3 as new ones.
        beginPosition.setType(1);
        beginPosition.setFlag(1);
        endPosition.setType(3);
        endPosition.setFlag(1);
    }

    /**
     *
     * 点击事件处理
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.activity_plan_back:
                    finish();
                    break;

                //取消发布
                case R.id.activity_plan_cancel:
                    // The screen changes only when the handler gets a result. A message code other
                    // than the two handled ones changes nothing.
                    ApplicationEx.getManager().cancelPlan(new Handler(){
                        @Override
                        public void handleMessage(Message message) {
                            super.handleMessage(message);
                            switch (message.what){
                                // Success puts the screen back into new-plan mode: the default
                                // info text, an enabled release button and a hidden cancel button.
                                case BaseClient.STATE_GLOBAL_SUCCEED:
                                    //更新文字
                                    infoText.setText(R.string.activity_plan_info);
                                    releaseButton.setText("发布预约车源");
                                    releaseButton.setEnabled(true);
                                    cancelButton.setVisibility(View.GONE);

                                    //弹出提示
                                    Toast.makeText(ApplicationEx.getAppContext(), "预约车源信息取消成功.", Toast.LENGTH_SHORT).show();
                                    break;
                                // Failure restores the update label but leaves the enabled state
                                // and the cancel button as they were.
                                case BaseClient.STATE_GLOBAL_FAILURE:
                                    //恢复发布按钮文字
                                    releaseButton.setText("更新预约车源");

                                    //弹出提示
                                    Toast.makeText(ApplicationEx.getAppContext(), "预约车源信息取消失败,请稍后重试.", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                    break;


                //发布时间点击
                case R.id.activity_plan_date:
                    Intent intentDate=new Intent();
                    Bundle bundleDate=new Bundle();
                    // The current date is sent so DateActivity starts from it. The answer arrives
                    // in onActivityResult with code 100.
                    bundleDate.putSerializable("entity", entity);
                    intentDate.putExtras(bundleDate);
                    intentDate.setClass(PlanActivity.this, DateActivity.class);
                    startActivityForResult(intentDate, 100);
                    break;

                //发布位置点击
                case R.id.activity_plan_begin:
                    Intent intentBegin=new Intent();
                    Bundle bundleBegin=new Bundle();
                    // The start and the destination use the same PositionActivity. Only the
                    // request code, 101 or 102, tells onActivityResult which field to replace.
                    bundleBegin.putSerializable("entity", beginPosition);
                    intentBegin.putExtras(bundleBegin);
                    intentBegin.setClass(PlanActivity.this, PositionActivity.class);
                    startActivityForResult(intentBegin, 101);
                    break;

                // 目的位置点击
                case R.id.activity_plan_end:
                    Intent intentEnd=new Intent();
                    Bundle bundleEnd=new Bundle();
                    bundleEnd.putSerializable("entity", endPosition);
                    intentEnd.putExtras(bundleEnd);
                    intentEnd.setClass(PlanActivity.this, PositionActivity.class);
                    startActivityForResult(intentEnd, 102);
                    break;

                //发布确认点击
                case R.id.activity_plan_release:
                    // Nothing happens when checkAvailable returns false. The plan is validated and
                    // sent only when it returns true.
                    if(ApplicationEx.getManager().checkAvailable(PlanActivity.this)){
                        //发布位置有效性检验
                        if(beginPosition.getCode()==0){
                            new MessageDialog.MessageDialogBuilder(PlanActivity.this)
                                    .setMessage("出发城市还没有设置,请检查后重试.")
                                    .setTitle("提示")
                                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                            break;
                        }

                        //更新发布
                        ApplicationEx.getManager().releasePlan(entity, beginPosition, endPosition, new Handler(){
                            @Override
                            public void handleMessage(Message message) {
                                super.handleMessage(message);
                                switch (message.what){
                                    case BaseClient.STATE_GLOBAL_SUCCEED:
                                        //更新文字
                                        infoText.setText("修改信息后可更新发布");
                                        releaseButton.setText("更新预约车源");
                                        releaseButton.setEnabled(false);
                                        cancelButton.setVisibility(View.VISIBLE);

                                        //弹出提示
                                        Toast.makeText(ApplicationEx.getAppContext(), "预约车源信息发布成功,请关注系统推送信息.", Toast.LENGTH_SHORT).show();
                                        break;

                                    // A failure re-enables the button so the same values can be
                                    // sent again, while the cancel button and info text stay
                                    // unchanged.
                                    case BaseClient.STATE_GLOBAL_FAILURE:
                                        //恢复发布按钮
                                        releaseButton.setText("发布预约车源");
                                        releaseButton.setEnabled(true);
                                        break;

                                    //日期异常
                                    case 65282:
                                        //弹出提示
                                        Toast.makeText(ApplicationEx.getAppContext(), "日期异常,发布失败.\n错误码:0xFFF2", Toast.LENGTH_SHORT).show();

                                        //恢复发布按钮
                                        releaseButton.setText("发布预约车源");
                                        // The date-error code restores the same button state as a
                                        // plain failure, after its own toast.
                                        releaseButton.setEnabled(true);
                                        break;
                                }
                            }
                        });

                        //更新显示
                        releaseButton.setText("发布中...");
                        // Runs right after the request is started. The disabled button stops a
                        // second submission until one of the handler's cases resets it.
                        releaseButton.setEnabled(false);
                    }

                    break;
            }
        }
    };
}
