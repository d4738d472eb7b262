/*
 * Drives one waybill list screen. It attaches a WaybillAdapter to an XRecyclerView and keeps the
 * single list, waybills, that the adapter renders. Refresh calls replace the list's contents and
 * load-more calls append to it, in pages of 10 requested through WaybillClient. Each reply arrives
 * as a Message on a Handler built inside the calling method. The reply updates the list, the
 * recycler's no-more flag, the caller's Handler and the optional ResultCallback, then redraws with
 * notifyDataSetChanged. Adapter clicks pass through this class to an outside listener, and a
 * controller of type 10 also records an opened item as read in WaybillDao.
 */
package com.Valrerel.Carry_O.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;

import com.Valrerel.Carry_O.Client.BaseClient;
import com.Valrerel.Carry_O.Client.WaybillClient;
import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.adapter.WaybillAdapter;
import com.Valrerel.Carry_O.callback.ResultCallback;
import com.Valrerel.Carry_O.dao.WaybillDao;
import com.Valrerel.Carry_O.Expand.DividerDecoration;
import com.Valrerel.Carry_O.model.Waybill;
import com.Valrerel.XRecyclerView.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the adapter's click listener, so it can act on a click before handing it to
 * the listener given through setListener.
 */
public class WaybillController extends BaseController implements WaybillAdapter.WaybillClickListener {

    private String className = this.getClass().getName();
    /**
     * Optional. After a refresh it receives whether the list is empty, together with the text to
     * show for that empty state. While it is null, no empty-state report is sent.
     */
    private ResultCallback stateListener;
    /**
     * Receives every forwarded click. While it is null, each click is dropped, and that includes
     * the read marking done in onItemClick.
     */
    private WaybillAdapter.WaybillClickListener listener;

    @Override
    public String getControllerName() {
        return "WaybillController";
    }

    @Override
    public void onCallClick(Waybill model) {
        if (listener != null) listener.onCallClick(model);
    }

    @Override
    public void onOperationClick(Waybill model) {
        if (listener != null) listener.onOperationClick(model);
    }

    /**
     * The read flag is written before forwarding, so the listener's own handling already finds the
     * item marked in WaybillDao. Nothing is recorded when no listener is set.
     */
    @Override
    public void onItemClick(Waybill model) {
        if (listener != null) {
            if (type == 10) {
                waybillDao.markAsRead(model);
            }
            listener.onItemClick(model);
        }
    }

    @Override
    public void onHeaderClick(Waybill model) {
        if (listener != null) listener.onHeaderClick(model);
    }

    private Context context;
    private XRecyclerView recycler;
    private LinearLayoutManager layoutManager;
    private WaybillAdapter adapter;

    /**
     * The adapter holds this same instance, so it must be changed in place and never reassigned.
     * Its size also decides which page a load-more request asks for.
     */
    private List<Waybill> waybills = new ArrayList<>();
    /**
     * Fixed at construction. It is passed to the adapter, turns on read marking when it is 10, and
     * chooses the empty-state text in both refresh methods.
     */
    private int type;

    private WaybillClient client;
    private WaybillDao waybillDao;

    /**
     * setupRecycler runs last because building the adapter and layout manager needs context, type
     * and the list already assigned.
     */
    public WaybillController(Context context, XRecyclerView recycler, int type) {
        this.context = context;
        this.recycler = recycler;
        this.type = type;
        this.client = new WaybillClient();
        waybillDao = WaybillDao.getInstance();
        setupRecycler();
    }

    private void setupRecycler() {
        //创建列表布局
        layoutManager = new LinearLayoutManager(context);
        recycler.setLayoutManager(layoutManager);
        //设置刷新样式
        recycler.setRefreshProgressStyle(22);
        recycler.setLoadingMoreProgressStyle(22);
        //创建适配器
        adapter = new WaybillAdapter(waybills, this, type);
        recycler.setHasFixedSize(true);
        recycler.setAdapter(adapter);
        //添加分割线
        recycler.addItemDecoration(new DividerDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.general_waybill_partline));
    }

    public void setListener(WaybillAdapter.WaybillClickListener listener) {
        this.listener = listener;
    }

    public void setStateListener(ResultCallback listener){
        this.stateListener = listener;
    }

    public WaybillClient getClient() {
        return client;
    }

    public WaybillAdapter getAdapter() {
        return adapter;
    }

    //根据筛选条件刷新运单数据
    public void refreshByCondition(int bcode, int ecode, int tid, int lid, final Handler handler) {
        // new Handler() binds to the Looper of the calling thread, so this method must run on a
        // thread that has one, such as the main thread.
        Handler reply = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case BaseClient.STATE_GLOBAL_SUCCEED://找到了
                        waybills.clear();
                        // msg.obj must be a non-null List<Waybill>. The cast is unchecked, and a
                        // null would throw in the loop below.
                        List<Waybill> ws = (List<Waybill>) msg.obj;
                        for (Waybill w : ws) {
                            waybills.add(w);
                        }
                        // arg1 of 0 means more pages exist and 1 means the last page was reached.
                        // Any other value leaves the recycler's no-more state as it was.
                        switch (msg.arg1) {
                            case 0:
                                //还有数据
                                recycler.setNoMore(false);
                                break;
                            case 1:
                                //无更多数据
                                recycler.setNoMore(true);
                                break;
                        }
                        handler.sendEmptyMessage(10);
                        // Only a type 10 controller reports the empty state here, with a title and
                        // a hint line. Other types send no state callback from this method.
                        switch (type) {
                            case 10:
                                if (stateListener != null) {
                                    stateListener.onResultDetailed(waybills.isEmpty(), "该路线没有找到货源诶~", "换个线路试试吧~");
                                }
                                break;
                            default:
                                break;
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    // With no break, this case runs on into default after reporting the failure.
                    // The list is redrawn with the contents it held before.
                    case BaseClient.STATE_GLOBAL_FAILURE://网络错误
                        handler.sendEmptyMessage(21);
                        if (stateListener != null) {
                            stateListener.onResultDetailed(waybills.isEmpty(), "网络错误", "下拉刷新重试");
                        }
                    default:
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
        client.conditionFind(bcode, ecode, tid, lid, 10, 0, reply);
    }

    //根据筛选条件加载更多运单数据
    public void loadMoreByCondition(int bcode, int ecode, int tid, int lid, final Handler handler) {
        Handler reply = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case BaseClient.STATE_GLOBAL_SUCCEED://找到了
                        List<Waybill> ws = (List<Waybill>) msg.obj;
                        for (Waybill w : ws) {
                            waybills.add(w);
                        }
                        switch (msg.arg1) {
                            case 0:
                                //还有数据
                                recycler.setNoMore(false);
                                break;
                            case 1:
                                //无更多数据
                                recycler.setNoMore(true);
                                break;
                        }
                        handler.sendEmptyMessage(20);
                        break;
                    case BaseClient.STATE_GLOBAL_FAILURE://网络错误
                        handler.sendEmptyMessage(21);
                    default:
                        break;
                }
                // Runs after the switch for every reply, whether it succeeded or not.
                adapter.notifyDataSetChanged();
            }
        };
        // The page index is the number of items already loaded divided by 10, using integer
        // division. With 20 items loaded it asks for page 2, and 25 items also give page 2.
        client.conditionFind(bcode, ecode, tid, lid, 10, waybills.size() / 10, reply);
    }

    /**
     * The type parameter only chooses what to fetch. The empty-state text below is picked by the
     * controller's own type field, which this parameter hides inside the method. A failure reaches
     * the caller's handler as 11, not the 21 the other methods send.
     */
    public void refreshByType(int type, final Handler handler) {
        Handler reply = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case BaseClient.STATE_GLOBAL_SUCCEED://找到了
                        waybills.clear();
                        List<Waybill> ws = (List<Waybill>) msg.obj;
                        for (Waybill w : ws) {
                            waybills.add(w);
                        }
                        switch (msg.arg1) {
                            case 0:
                                //还有数据
                                recycler.setNoMore(false);
                                break;
                            case 1:
                                //无更多数据
                                recycler.setNoMore(true);
                                break;
                        }
                        handler.sendEmptyMessage(10);
                        //按控制器自身的类型给出空数据提示
                        switch (WaybillController.this.type) {
                            case 1:
                                if (stateListener != null) {
                                    stateListener.onResult(waybills.isEmpty(), "您还没有发布货单哟!");
                                }
                                break;
                            case 2:
                                if (stateListener != null) {
                                    stateListener.onResult(waybills.isEmpty(), "没有进行中的运单");
                                }
                                break;
                            case 3:
                                if (stateListener != null) {
                                    stateListener.onResult(waybills.isEmpty(), "没有已经完成的运单");
                                }
                                break;
                            case 4:
                                if (stateListener != null) {
                                    stateListener.onResult(waybills.isEmpty(), "您还没有抢过货单哟!");
                                }
                                break;
                            case 5:
                                if (stateListener != null) {
                                    stateListener.onResult(waybills.isEmpty(), "没有进行中的运单");
                                }
                                break;
                            case 6:
                                if (stateListener != null) {
                                    stateListener.onResult(waybills.isEmpty(), "没有已经完成的运单");
                                }
                                break;
                            case 11:
                                if (stateListener != null) {
                                    stateListener.onResultDetailed(waybills.isEmpty(), "您还没有发布过运单~","点击右上角可以发货~");
                                }
                                break;
                        }
                        break;
                    // Falls into default, and the list is redrawn after the switch with whatever
                    // it held before.
                    case BaseClient.STATE_GLOBAL_FAILURE://网络错误
                        handler.sendEmptyMessage(11);
                        if (stateListener != null) {
                            stateListener.onResultDetailed(waybills.isEmpty(), "网络错误", "下拉刷新重试");
                        }
                    default:
                        break;
                }
                adapter.notifyDataSetChanged();
            }
        };
        client.getWaybill(type, 10, 0, reply);
    }

    /**
     * Appends the next page for the given type. Like loadMoreByCondition, it reports 20 or 21 to
     * the caller's handler and never calls the state listener.
     */
    public void loadMoreByType(int type, final Handler handler) {
        Handler reply = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case BaseClient.STATE_GLOBAL_SUCCEED://找到了
                        List<Waybill> ws = (List<Waybill>) msg.obj;
                        for (Waybill w : ws) {
                            waybills.add(w);
                        }
                        switch (msg.arg1) {
                            case 0:
                                //还有数据
                                recycler.setNoMore(false);
                                break;
                            case 1:
                                //无更多数据
                                recycler.setNoMore(true);
                                break;
                        }
                        handler.sendEmptyMessage(20);
                        break;
                    case BaseClient.STATE_GLOBAL_FAILURE://网络错误
                        handler.sendEmptyMessage(21);
                    default:
                        break;
                }
                adapter.notifyDataSetChanged();
            }
        };
        // Uses the same size / 10 page index as loadMoreByCondition, counted over whatever the
        // list currently holds.
        client.getWaybill(type, 10, waybills.size() / 10, reply);
    }

}
