/*
 * Shows inbox messages as rows of title, text and time, and passes the tapped message to a
 * MessageClickListener. onCreateViewHolder inflates the same row layout for every item, and
 * onBindViewHolder hands the message at that position to its holder. The holder keeps that message
 * so its click handler can pass it on. The list is read on every call, so changes to it appear
 * once the adapter is notified.
 */
package com.Valrerel.Carry_O.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.model.InboxMessage;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 消息适配器
 * */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference; getItemCount treats a null list as empty.
     */
    private List<InboxMessage> messages;
    private MessageClickListener listener;

    public MessageAdapter(List<InboxMessage> messages, MessageClickListener listener) {
        this.messages = messages;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored. The row is inflated with attachToRoot false because RecyclerView
        // adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_message_recyclerview_item, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MessageViewHolder) holder).bind(messages.get(position));
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    /**
     * 消息点击事件监听器
     * */
    public interface MessageClickListener {
        void onMessageClick(InboxMessage message);
    }

    /**
     * 列表项容器
     * */
    private class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleText, infoText, timeText;
        private InboxMessage message;

        public MessageViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.view_message_recyclerview_item_title);
            infoText = (TextView) itemView.findViewById(R.id.view_message_recyclerview_item_info);
            timeText = (TextView) itemView.findViewById(R.id.view_message_recyclerview_item_time);
            itemView.setOnClickListener(this);
        }

        public void bind(InboxMessage message) {
            // Replaced on every bind, so onClick reports the message the recycled holder shows
            // now.
            this.message = message;
            titleText.setText(message.getTitle());
            infoText.setText(message.getInfo());
            // HH gives 24-hour time and seconds are dropped, so messages received within the same
            // minute show the same time.
            timeText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(message.getTime()));
        }

        @Override
        public void onClick(View v) {
            // The listener given to the constructor receives every tap; there is no setter to
            // change it later.
            listener.onMessageClick(message);
        }
    }
}
