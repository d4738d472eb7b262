/*
 * Shows a list of CargoType2 entries as single text rows and reports which entry the user tapped.
 * The adapter hands each row holder the listener given at construction, onBindViewHolder passes
 * the entry for a position to the holder, and a tap on the row sends the last bound entry back
 * through OnItemClickListener.
 */
package com.Valrerel.Carry_O.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.model.CargoType2;

import java.util.List;

public class GeneralListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String className = getClass().getName();

    private List<CargoType2> items;
    private OnItemClickListener listener;

    public GeneralListAdapter(List<CargoType2> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_general_recyclerview_item, null);
        return new GeneralViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GeneralViewHolder viewHolder = (GeneralViewHolder) holder;
        viewHolder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the RecyclerView shows no rows instead of failing on
        // size().
        return items == null ? 0 : items.size();
    }

    /**
     * 元素点击监听器
     * */
    public interface OnItemClickListener {
        void onItemClick(CargoType2 item);
    }

    /**
     * 列表项容器
     * */
    private class GeneralViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OnItemClickListener listener;

        private View rootView;
        private TextView textView;

        /**
         * Updated on every bind so that a tap reports the entry currently shown, even after the
         * holder has been reused for another position.
         */
        private CargoType2 item;

        public GeneralViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            rootView = itemView;
            textView = (TextView) itemView.findViewById(R.id.fragment_general_recycleview_item_text);

            // The whole row is clickable, not just the text, because the listener is set on the
            // inflated root view.
            rootView.setOnClickListener(this);

            this.listener = listener;
        }

        public void bind(CargoType2 cargoType) {
            item = cargoType;
            textView.setText(item.getName());
        }

        @Override
        public void onClick(View v) {
            // The listener stored at construction is called with whatever item bind last assigned.
            listener.onItemClick(item);
        }
    }
}
