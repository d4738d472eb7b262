/*
 * Shows inbox messages of one type in a pull-to-refresh list, read synchronously from MessageDao
 * in pages of 10. Refresh replaces the list with page 0, load-more appends the next page, and each
 * load reports to the ResultCallback whether the list is empty. Taps from the adapter are passed
 * through to a listener set with setListener.
 */
package com.Valrerel.Carry_O.controller;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

import com.Valrerel.Carry_O.Expand.DividerDecoration;
import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.adapter.MessageAdapter;
import com.Valrerel.Carry_O.callback.ResultCallback;
import com.Valrerel.Carry_O.dao.MessageDao;
import com.Valrerel.Carry_O.model.InboxMessage;
import com.Valrerel.XRecyclerView.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息控制器
 * */
public class MessageController implements MessageAdapter.MessageClickListener, XRecyclerView.LoadingListener {

    private String className = getClass().getName();

    private Context context;
    private XRecyclerView recyclerView;
    private MessageAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Set through setListener. onMessageClick calls it directly, so it must be set before the list
     * can be tapped.
     */
    private MessageAdapter.MessageClickListener listener;
    private ResultCallback emptyListener;

    private int messageType;//消息类型

    private List<InboxMessage> messages = new ArrayList<InboxMessage>();

    public MessageController(Context context, XRecyclerView recycler, int messageType, ResultCallback listener) {
        this.context = context;
        this.recyclerView = recycler;
        this.messageType = messageType;
        this.emptyListener = listener;
        initRecycler();

        // This must follow initRecycler, because onRefresh notifies the adapter that initRecycler
        // creates.
        onRefresh();//初始化消息列表
    }

    /**
     * 点击事件
     * */
    @Override
    public void onMessageClick(InboxMessage message) {
        listener.onMessageClick(message);
    }

    /**
     * 下拉刷新
     * */
    @Override
    public void onRefresh() {
        // The query is synchronous, so the list is complete before the spinner is stopped and the
        // adapter notified.
        loadMessages(0 , 10);
        recyclerView.refreshComplete();
        adapter.notifyDataSetChanged();
    }

    /**
     * 上拉加载
     * */
    @Override
    public void onLoadMore() {
        // The page index comes from the count already held at 10 per page, rounded up: 30 messages
        // request page 3, and after a short last page (12) the next page (2) is empty.
        loadMessages((messages.size() + 9) / 10, 10);
        recyclerView.loadMoreComplete();
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置点击事件监听器
     * @param listener 点击事件监听器
     * */
    public void setListener(MessageAdapter.MessageClickListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化信息列表
     * */
    private void initRecycler() {
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(22);
        recyclerView.setLoadingListener(this);
        recyclerView.setHasFixedSize(true);
        // The adapter gets the messages field itself, so loadMessages changing that list followed
        // by notifyDataSetChanged is enough to redraw.
        adapter = new MessageAdapter(messages, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.general_massage_partline));
    }

    /**
     * 加载消息
     * */
    private void loadMessages(int page, int limit) {
        // This local list shadows the field, and this.messages below refers to the displayed list.
        List<InboxMessage> messages = MessageDao.getInstance().queryMessages(messageType, page, limit);

        // Page 0 replaces the list, while every other page is appended.
        if (page == 0) this.messages.clear();
        for (InboxMessage entity : messages)
            this.messages.add(entity);

        // Fires after every load, so the empty view follows the list both on refresh and on
        // load-more.
        if (emptyListener != null)
            emptyListener.onResult(this.messages.isEmpty(), "空空如也~");
    }
}
