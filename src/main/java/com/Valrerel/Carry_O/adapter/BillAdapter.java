/*
 * Lists payment records as rows showing a signed amount, a title, a time and a status, and reports
 * taps on a row to an OnBillClickListener. The same adapter serves both record kinds. The
 * recordType chosen at construction decides the sign and the wording for unfinished records on
 * every row. Each view holder keeps the record it was last bound to, so its click handler passes
 * that record on.
 */
package com.Valrerel.Carry_O.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.model.PayRecord;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 账单适配器
 *  - recordType 0 充值记录, 1 提现记录
 * */
public class BillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference; getItemCount treats a null list as empty.
     */
    private List<PayRecord> records;
    private OnBillClickListener listener;
    private int recordType;//记录类型

    public BillAdapter(List<PayRecord> records, OnBillClickListener listener, int recordType) {
        this.records = records;
        this.listener = listener;
        this.recordType = recordType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_bill_recyclerview_item, parent, false);
        return new BillViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BillViewHolder) holder).bind(records.get(position));
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    /**
     * 账单点击事件监听器
     * */
    public interface OnBillClickListener {
        void onBillClick(PayRecord bill);
    }

    /**
     * 列表项容器
     * */
    private class BillViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView amountText, titleText, timeText, statusText;
        /**
         * Replaced on every bind, so a recycled holder always reports the record it currently
         * shows.
         */
        private PayRecord record;

        public BillViewHolder(View itemView) {
            super(itemView);
            amountText = (TextView) itemView.findViewById(R.id.view_bill_recyclerview_item_amount);
            titleText = (TextView) itemView.findViewById(R.id.view_bill_recyclerview_item_title);
            timeText = (TextView) itemView.findViewById(R.id.view_bill_recyclerview_item_time);
            statusText = (TextView) itemView.findViewById(R.id.view_bill_recyclerview_item_status);
            itemView.setOnClickListener(this);
        }

        /**
         * Sets all four texts from the record. Example: a record with status 0 reads "未支付" when
         * recordType is 0 and "处理中" when recordType is 1.
         */
        public void bind(PayRecord record) {
            this.record = record;
            // Example: recordType 0 with amount 50 shows "+50.00", and recordType 1 with 12.5
            // shows "-12.50". The sign comes from recordType, not from the amount.
            amountText.setText(String.format(Locale.CHINA, "%s%.2f", recordType == 0 ? "+" : "-", record.getAmount()));
            titleText.setText(record.getDetail().getTitle());
            timeText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(record.getLastModified()));
            // 状态 1 为已完成,其余为未完成
            statusText.setText(record.getStatus() == 1 ? "已完成" : (recordType == 0 ? "未支付" : "处理中"));
        }

        @Override
        public void onClick(View v) {
            // Uses the bound record rather than looking up an adapter position when the tap
            // happens.
            listener.onBillClick(record);
        }
    }
}
