/*
 * Walks the user through choosing an address in up to four steps: province, city, map and confirm.
 * Three fragments share one container, and only one is shown at a time. Steps 0 and 1 both use the
 * first fragment, which is told which step it is on through StepPage. The fragments pass picks in
 * through bindItem and read the current address through getItem. The chosen address goes back to
 * the caller as the "entity" extra with RESULT_OK. Backing out of the first step returns
 * RESULT_CANCELED.
 */
package com.Valrerel.Carry_O.Activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.callback.ItemBinder;
import com.Valrerel.Carry_O.fragment.ConfirmFragment;
import com.Valrerel.Carry_O.fragment.MapFragment;
import com.Valrerel.Carry_O.fragment.ProvinceFragment;
import com.Valrerel.Carry_O.model.AddressInfo;

public class PositionActivity extends AppCompatActivity implements ItemBinder {
    /* Mutable Variable*/
    private Fragment[] fragments=new Fragment[]{
            new ProvinceFragment(),
            new MapFragment(),
            new ConfirmFragment()
    };
    /**
     * Starts as the address the caller passed in. Each pick through bindItem replaces it, and it
     * is the object returned by submitResult.
     */
    private AddressInfo entity;
    /**
     * 0 province, 1 city, 2 map, 3 confirm. The back button and the page button both act on this
     * value.
     */
    private int step=0;
    private TextView pageButton;

    /* variable*/
    private String className=getClass().getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position);
        readEntity();
        initLayout();
        addFragments();
        initViews();
        bindListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this activity always reopens the province step.
        showStep(0);
    }

    /**
     *
     * 选址步骤跳转
     *
     * @param type
     */
    public void showStep(int type){
        // Each target fragment is cast to StepPage, so each one must implement it or a
        // ClassCastException is thrown. The page button is shown only for the map and confirm
        // steps.
        switch (type){
            case 0: //显示省份
                pageButton.setVisibility(View.GONE);
                switchFragment(0);
                ((StepPage)fragments[0]).setStep(0);
                break;
            case 1: //显示城市
                pageButton.setVisibility(View.GONE);
                switchFragment(0);
                ((StepPage)fragments[0]).setStep(1);
                break;
            case 2: //显示地图
                pageButton.setVisibility(View.VISIBLE);
                pageButton.setText("地图");
                switchFragment(1);
                ((StepPage)fragments[1]).setStep(2);
                break;
            case 3: //确定界面
                pageButton.setVisibility(View.VISIBLE);
                pageButton.setText("确定");
                switchFragment(2);
                ((StepPage)fragments[2]).setStep(3);
                break;
        }
        step=type;
    }
    /**
     * Lets one fragment serve several steps. Steps 0 and 1 both go to the first fragment with a
     * different value.
     */
    public interface StepPage{
        void setStep(int type);
    }

    @Override
    public void bindItem(AddressInfo entity, int action) {
        this.entity=entity;
        // step is set to the action first. showStep then overwrites it, so it keeps the action's
        // value only when the pick is submitted at once.
        step=action;

        switch (step){
            case 0: //获取城市
                showStep(1);
                break;
            // Action 1 with a type-1 address goes to the map. For example, bindItem(x, 1) where
            // x.getType() is 1 calls showStep(2), and any other type returns x directly.
            case 1: //完成选择或者获取街区信息
                //进入下一级地址?
                if(this.entity.getType()==1){
                    showStep(2);
                }else{
                    submitResult();
                }
                break;
            case 2: //查看地图回调
                submitResult();
                break;
        }
    }

    @Override
    public AddressInfo getItem() {
        return entity;
    }


    private void readEntity(){
        try {
            // A wrong type under "entity" is rethrown as ClassCastException with a message naming
            // this activity.
            entity=(AddressInfo)getIntent().getExtras().getSerializable("entity");
        }catch (ClassCastException e){
            throw new ClassCastException(toString() + " must put entity on PositionEntity");
        }
    }

    /**
     *
     * 点击事件处理
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.activity_position_back:
                    switch (step){
                        case 3:
                            showStep(2);
                            break;
                        case 2:
                            int cCode=entity.getCode();
                            // For these four codes, back from the map skips the city step and
                            // returns to the province list.
                            if(cCode==110000 || cCode==120000 || cCode==310000 || cCode==500000){
                                showStep(0);
                            }else{
                                showStep(1);
                            }
                            break;
                        case 1:
                            showStep(0);
                            break;
                        case 0:
                        default:
                            // Back on the first step, or on an unknown step, closes the screen as
                            // cancelled.
                            setResult(RESULT_CANCELED);
                            finish();
                            break;
                    }
                    break;
                case R.id.activity_position_button:
                    // The page button acts only on the map and confirm steps, the only ones where
                    // showStep makes it visible.
                    switch (step){
                        case 3:
                            submitResult();
                            break;
                        case 2:
                            showStep(3);
                            break;
                    }
            }
        }
    };
    private void submitResult(){
        Bundle bundle=new Bundle();
        bundle.putSerializable("entity", entity);
        // The caller reads the result under the same "entity" key it used to send the starting
        // address.
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }
    private void initLayout(){
        Display display = getWindowManager().getDefaultDisplay();
        Point point=new Point();
        display.getSize(point);

        LinearLayout layout=(LinearLayout)findViewById(R.id.activity_position_root);
        layout.getLayoutParams().width=(int)(point.x*0.86);
        // The window takes 86% of the display width and 70% of its height. For example, 1080×1920
        // px gives 928×1344.
        layout.getLayoutParams().height=(int)(point.y*0.7);
    }

    private void initViews(){
        pageButton=(TextView)findViewById(R.id.activity_position_button);
    }

    private void addFragments(){
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        for(Fragment fragment:fragments){
            // Each fragment is added once, hidden. isAdded skips fragments already in the manager.
            if(fragment instanceof Fragment && !fragment.isAdded()){
                transaction.add(R.id.activity_position_content, fragment);
                transaction.hide(fragment);
            }
        }
        // Fragment transactions run in commit order, so the show committed by showStep in onStart
        // applies to fragments already added here.
        transaction.commit();
    }

    private void switchFragment(int index){
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        // Exactly one fragment is left visible, and all the others are hidden in the same
        // transaction.
        for(int i=0;i<fragments.length;i++){
            if(i==index){
               transaction.show(fragments[i]);
            }else{
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
    }
    private void bindListeners(){
        findViewById(R.id.activity_position_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_position_button).setOnClickListener(clickListener);
    }

}
