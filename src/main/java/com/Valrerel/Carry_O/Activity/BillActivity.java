/*
 * Shows a billing screen with two tabs, recharge records and withdrawal records, each held by its
 * own fragment in one content container. onCreate first recovers any fragments the fragment
 * manager kept under the tags "recharge" and "withdraw". It then calls showTab(0), which colours
 * the tabs, creates the chosen fragment if it does not exist yet, and shows it while hiding the
 * other. Record clicks from the lists arrive at onBillClick through
 * BillAdapter.OnBillClickListener and become a short toast; the recharge button opens
 * RechargeActivity.
 */
package com.Valrerel.Carry_O.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.adapter.BillAdapter;
import com.Valrerel.Carry_O.fragment.BillRechargeFragment;
import com.Valrerel.Carry_O.fragment.BillWithdrawFragment;
import com.Valrerel.Carry_O.model.PayRecord;

/**
 * 账单: 充值记录与提现记录两个标签,点击记录显示它的标题与金额.
 */
public class BillActivity extends AppCompatActivity implements BillAdapter.OnBillClickListener {

    /* 组件*/
    private TextView[] tabs;
    /**
     * Index 0 is the recharge fragment and index 1 the withdraw fragment; a null slot means that
     * list has not been created yet, and showTab relies on that.
     */
    private Fragment[] fragments = new Fragment[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        initToolbar();
        bindViews();
        bindListeners();
        FragmentManager fm = getSupportFragmentManager();
        // Looking up by tag after a recreation keeps showTab from adding a second copy of a
        // fragment the manager already restored.
        fragments[0] = fm.findFragmentByTag("recharge");
        fragments[1] = fm.findFragmentByTag("withdraw");
        showTab(0);
    }

    /**
     *
     * 初始化Toolbar
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_bill_toolbar);
        setSupportActionBar(toolbar);
    }

    private void bindViews() {
        tabs = new TextView[]{
                (TextView) findViewById(R.id.activity_bill_tab_recharge),
                (TextView) findViewById(R.id.activity_bill_tab_withdraw)};
    }

    /**
     *
     * 绑定点击事件监听器
     */
    private void bindListeners() {
        findViewById(R.id.activity_bill_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_bill_recharge).setOnClickListener(clickListener);
        for (TextView tab : tabs) tab.setOnClickListener(clickListener);
    }

    /**
     * 切换标签. A list loads when its fragment is created, so each is created on its first showing.
     * @param tab 0 充值记录, 1 提现记录
     */
    private void showTab(int tab) {
        for (int i = 0; i < tabs.length; i++) {
            // The chosen tab gets the first colour and every other tab the second; for example
            // showTab(1) gives tabs[1] 0xFF2E7D32 and tabs[0] 0xFF757575.
            tabs[i].setTextColor(i == tab ? 0xFF2E7D32 : 0xFF757575);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragments[tab] == null) {
            fragments[tab] = tab == 0 ? new BillRechargeFragment() : new BillWithdrawFragment();
            transaction.add(R.id.activity_bill_content, fragments[tab], tab == 0 ? "recharge" : "withdraw");
        }
        // Every fragment that exists is shown or hidden in the same transaction, so after
        // showTab(1) with both created only the withdraw list is visible. Null slots are skipped
        // because there is nothing to show or hide.
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] == null) continue;
            if (i == tab) transaction.show(fragments[i]);
            else transaction.hide(fragments[i]);
        }
        transaction.commit();
    }

    @Override
    public void onBillClick(PayRecord record) {
        // The toast joins the record detail's title, a space, the amount and 元; getDetail must
        // return a non-null detail.
        Toast.makeText(this, record.getDetail().getTitle() + " " + record.getAmount() + "元", Toast.LENGTH_SHORT).show();
    }

    /**
     *
     * 点击事件处理
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_bill_back:
                    finish();
                    break;
                case R.id.activity_bill_recharge:
                    startActivity(new Intent(BillActivity.this, RechargeActivity.class));
                    break;
                case R.id.activity_bill_tab_recharge:
                    showTab(0);
                    break;
                case R.id.activity_bill_tab_withdraw:
                    showTab(1);
                    break;
            }
        }
    };
}
