/*
 * Holds the cargo-type choices for a grid RecyclerView and reports a tapped item through
 * OnItemSelectListener. Each holder keeps the CargoType it last showed, so a click reports the
 * item now on screen, not the one the holder was first made for.
 */
package com.Valrerel.Carry_O.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.model.CargoType;

import java.util.List;

/**
 * 货物类型适配器(网格)
 * */
public class TypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read on each bind. A null list shows an empty grid.
     */
    private List<CargoType> types;
    /**
     * Called directly on every click, so it must not be null when items can be tapped.
     */
    private OnItemSelectListener listener;

    public TypeAdapter(List<CargoType> types, OnItemSelectListener listener) {
        this.types = types;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_type_recyclerview_item, parent, false);
        // onBindViewHolder casts every holder to TypeViewHolder, which only works because this is
        // the only holder type created.
        return new TypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TypeViewHolder) holder).bind(types.get(position));
    }

    @Override
    public int getItemCount() {
        return types == null ? 0 : types.size();
    }

    /**
     * 类型选中监听器
     * */
    public interface OnItemSelectListener {
        void onTypeSelected(CargoType cargoType);
    }

    /**
     * 列表项容器
     * */
    private class TypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameText;
        /**
         * Replaced on every bind because RecyclerView reuses holders for other positions.
         */
        private CargoType type;

        public TypeViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.view_type_recyclerview_item_text);
            // One listener for the whole row, so a tap anywhere on it selects the item.
            itemView.setOnClickListener(this);
        }

        public void bind(CargoType type) {
            this.type = type;
            nameText.setText(type.getName());
        }

        @Override
        public void onClick(View v) {
            listener.onTypeSelected(type);
        }
    }
}
