/*
 * Renders waybill rows with route, date, cargo, vehicle requirement, remark, avatar and action
 * buttons. The list type passed at construction, together with each waybill's state, decides which
 * of the call and operation buttons are visible and how the operation button is labelled. Cargo,
 * length and vehicle names come from DAO singletons looked up by id. Taps on the row, avatar, call
 * button or operation button are routed to separate WaybillClickListener methods with the bound
 * waybill.
 */
package com.Valrerel.Carry_O.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.dao.CargoTypeDao;
import com.Valrerel.Carry_O.dao.LengthTypeDao;
import com.Valrerel.Carry_O.dao.VehicleTypeDao;
import com.Valrerel.Carry_O.dao.WaybillDao;
import com.Valrerel.Carry_O.model.Waybill;
import com.Valrerel.Library.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 订单适配器
 * */
public class WaybillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String className = getClass().getName();

    private List<Waybill> waybills;
    /**
     * The values checked in bind are 10, 11 and 4. For state 0 they choose the button layout, and
     * type 10 also enables the unread badge.
     */
    private int listType;//列表类型
    private WaybillClickListener listener;

    /**
     * The same default avatar drawable is used while loading, for an empty URI and on load
     * failure, so a row never shows an empty avatar slot.
     */
    private DisplayImageOptions displayOptions;//默认头像显示样式

    public WaybillAdapter(List<Waybill> waybills, WaybillClickListener listener, int listType) {
        this.waybills = waybills;
        this.listener = listener;
        this.listType = listType;

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.fragment_centre_header_normal)
                .showImageForEmptyUri(R.drawable.fragment_centre_header_normal)
                .showImageOnFail(R.drawable.fragment_centre_header_normal)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false lets the row's layout params come
        // from the RecyclerView without adding the view twice.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_waybill_recyclerview_item, parent, false);
        return new WaybillViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WaybillViewHolder viewHolder = (WaybillViewHolder) holder;
        viewHolder.bind(waybills.get(position));
    }

    @Override
    public int getItemCount() {
        return waybills == null ? 0 : waybills.size();
    }

    /**
     * 运单点击事件监听器
     * */
    public interface WaybillClickListener {
        void onItemClick(Waybill waybill);//条目被点击

        /**
         * 头像被点击
         * */
        void onHeaderClick(Waybill waybill);

        void onCallClick(Waybill waybill);//通话按钮被点击
        void onOperationClick(Waybill waybill);//其他操作被点击
    }

    /**
     * 列表项容器
     * */
    private class WaybillViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private WaybillClickListener listener;

        private View rootView;

        private TextView beginText, endText;//始末地
        private TextView dateText;//时间
        private TextView cargoText;//货物
        private TextView requirementText;//需求
        private TextView remarkText;//备注
        private CircleImageView headerImage;//头像
        private ImageView signatureImage1;//第一签章
        private ImageView signatureImage2;//第二签章
        private LinearLayout noReadLayout;
        private LinearLayout buttonLayout;
        private Button callButton, operationButton;//通话按钮、操作按钮
        private View lineView;


        /**
         * Kept so that the click handlers report the waybill currently bound to this reused
         * holder.
         */
        private Waybill waybill;//关联实体类

        public WaybillViewHolder(View itemView, WaybillClickListener listener) {
            super(itemView);
            rootView = itemView;
            beginText = (TextView) itemView.findViewById(R.id.fragment_waybill_recyclerview_item_begin_text);
            endText = (TextView) itemView.findViewById(R.id.fragment_waybill_recyclerview_item_end_text);
            dateText = (TextView) itemView.findViewById(R.id.fragment_waybill_recyclerview_item_date_text);
            cargoText = (TextView) itemView.findViewById(R.id.fragment_waybill_recyclerview_item_cargo_text);
            requirementText = (TextView) itemView.findViewById(R.id.fragment_waybill_recyclerview_item_get_text);
            remarkText = (TextView) itemView.findViewById(R.id.fragment_waybill_recyclerview_item_remake_text);
            headerImage = (CircleImageView) itemView.findViewById(R.id.fragment_waybill_recyclerview_item_header);
            signatureImage1 = (ImageView) itemView.findViewById(R.id.fragment_waybill_recyclerview_item_signature_item1);
            signatureImage2 = (ImageView) itemView.findViewById(R.id.fragment_waybill_recyclerview_item_signature_item2);
            noReadLayout = (LinearLayout) itemView.findViewById(R.id.fragment_waybill_recyclerview_item_noread);
            buttonLayout = (LinearLayout) itemView.findViewById(R.id.fragment_waybill_recyclerview_item_button);
            callButton = (Button) itemView.findViewById(R.id.fragment_waybill_recyclerview_item_call);
            lineView = itemView.findViewById(R.id.fragment_waybill_recyclerview_item_line);
            operationButton = (Button) itemView.findViewById(R.id.fragment_waybill_recyclerview_item_operation);

            // All four views share this holder as their click listener, and onClick tells them
            // apart by view id.
            rootView.setOnClickListener(this);
            headerImage.setOnClickListener(this);
            callButton.setOnClickListener(this);
            operationButton.setOnClickListener(this);

            this.listener = listener;
        }

        /**
         * Binding assumes the waybill's user, both addresses and date are non-null, and that each
         * type id resolves in its DAO, because their getters are chained without checks.
         */
        public void bind(Waybill waybill) {
            this.waybill = waybill;

            //判断头像地址是否变了，只有在头像地址更改了之后才需要重新加载头像
            //使用Tag来存储判断
            if (headerImage.getTag() == null) headerImage.setTag("");//默认为空
            if (!headerImage.getTag().equals(waybill.getUser().getHeadpic())) {//没变的就不重新加载
                // A recycled row would otherwise keep showing the previous user's avatar until the
                // new image arrives.
                headerImage.setImageResource(R.drawable.fragment_centre_header_normal);//加载之前先复位默认图片
                ImageLoader.getInstance().displayImage(waybill.getUser().getHeadpic(), headerImage, displayOptions);//动态加载头像
                // Storing the URL means that rebinding to a waybill with the same avatar URL skips
                // the image request entirely.
                headerImage.setTag(waybill.getUser().getHeadpic());
            }

            beginText.setText(waybill.getBeginAddress().getName());
            endText.setText(waybill.getEndAddress().getName());
            dateText.setText(waybill.getDate().getText());

            // For example, amount 20, unit 0 and freight 0 give "<cargo name> 20吨 运费 面议". Any
            // non-zero unit shows 方, and a non-zero freight is cast to int, so any fractional part
            // is dropped.
            cargoText.setText(CargoTypeDao.getInstance().getById(waybill.getCargoTypeId()).getName() + " "
                    + waybill.getAmount() + (waybill.getUnit() == 0 ? "吨":"方")
                    + " " + "运费 " + (waybill.getFreight() == 0 ? "面议":(int)waybill.getFreight()));

            // Produces "需 <length name> <vehicle name>", with both names looked up by id from
            // their DAO singletons.
            requirementText.setText("需 "
                    + LengthTypeDao.getInstance().getById(waybill.getLengthTypeId()).getName() + " "
                    + VehicleTypeDao.getInstance().getById(waybill.getVehicleTypeId()).getName());

            // A null, empty or whitespace-only remark shows the placeholder text instead.
            remarkText.setText(waybill.getRemark() == null || waybill.getRemark().trim().equals("") ? "无备注信息" : waybill.getRemark());

            //未读角标
            if (listType == 10) {
                noReadLayout.setVisibility(WaybillDao.getInstance().isRead(waybill) ? View.GONE : View.VISIBLE);
            } else {
                noReadLayout.setVisibility(View.GONE);
            }

            // The first signature icon depends only on the user's guarantee status being 1.
            signatureImage1.setVisibility(waybill.getUser().getGuaranteeStatus() == 1 ? View.VISIBLE : View.GONE);

            //运单状态及模式适配
            switch (waybill.getState()) {
                case 0:
                    // In list type 10 a new waybill only offers the details action, and list type
                    // 11 below offers the push action instead.
                    if (listType == 10) {
                        callButton.setVisibility(View.GONE);
                        lineView.setVisibility(View.GONE);
                        operationButton.setVisibility(View.VISIBLE);
                        operationButton.setText("查看详情");
                    }
                    else if (listType == 11) {
                        callButton.setVisibility(View.GONE);
                        lineView.setVisibility(View.GONE);
                        operationButton.setVisibility(View.VISIBLE);
                        operationButton.setText("推送运单");
                    }
                    else if (listType == 4) {
                        callButton.setVisibility(View.VISIBLE);
                        lineView.setVisibility(View.GONE);
                        operationButton.setVisibility(View.GONE);
                        operationButton.setText("");
                    }

                    break;
                // State 4 shows both buttons with the divider between them, and the operation
                // button completes the waybill.
                case 4:
                    callButton.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                    operationButton.setVisibility(View.VISIBLE);
                    operationButton.setText("完成运单");

                    break;
                // State 6 hides the operation button and shows only the call button. The
                // completion label is set but not visible.
                case 6:
                    callButton.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.GONE);
                    operationButton.setVisibility(View.GONE);
                    operationButton.setText("完成运单");

                    break;
                // State 7 shows call plus an operation for mutual rating, with the divider between
                // them.
                case 7:
                    callButton.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                    operationButton.setVisibility(View.VISIBLE);
                    operationButton.setText("互相评价");

                    break;
                // State 8 shows only the operation button, labelled as cancelled. The tap still
                // reaches onOperationClick.
                case 8:
                    callButton.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                    operationButton.setVisibility(View.VISIBLE);
                    operationButton.setText("已被取消");
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // With a null listener every tap is ignored. Otherwise the clicked view's id is
            // compared against each registered view in turn, and the first match wins.
            if (listener != null) {
                if (v.getId() == rootView.getId()) {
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
}
