/*
 * Adds pull-to-refresh and load-more triggers to a RecyclerView without drawing any indicator of
 * its own. A downward drag at the top calls onRefresh, and a scroll coming to rest with the last
 * item visible calls onLoadMore. Each trigger sets a busy flag that blocks repeats until the
 * caller clears it with refreshComplete, loadMoreComplete or setNoMore. So a listener must be set
 * before the user scrolls, and every refresh or load must be reported as finished.
 */
package com.Valrerel.XRecyclerView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 支持下拉刷新与加载更多的RecyclerView.
 * 在顶部下拉时回调onRefresh,直到refreshComplete;
 * 滑到最后一项时回调onLoadMore,直到loadMoreComplete或setNoMore(true).
 */
public class XRecyclerView extends RecyclerView {

    /**
     * 刷新/加载更多回调
     * */
    public interface LoadingListener {
        void onRefresh();
        void onLoadMore();
    }

    private LoadingListener loadingListener;
    private boolean isRefreshing = false;//正在刷新
    private boolean isLoadingData = false;//正在加载更多
    private boolean isNoMore = false;//没有更多了
    /**
     * A value of -1 means no drag is tracked; it is reset on every action other than down and
     * move, and after a refresh fires.
     */
    private float pullStartY = -1;//下拉起点

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
    }

    /** 只有一种进度样式, 调用方给的样式不用 */
    public void setRefreshProgressStyle(int style) {
    }

    public void setLoadingMoreProgressStyle(int style) {
    }

    /**
     * Also ends any load in progress; with true, onLoadMore stops firing until setNoMore(false) is
     * called.
     */
    public void setNoMore(boolean noMore) {
        this.isLoadingData = false;
        this.isNoMore = noMore;
    }

    public void refreshComplete() {
        this.isRefreshing = false;
    }

    public void loadMoreComplete() {
        this.isLoadingData = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, so content moving under the finger does not shift the
                // reference point.
                pullStartY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 在顶部下拉超过列表高度的1/6时刷新
                if (pullStartY >= 0 && !isRefreshing && !canScrollVertically(-1)
                        && ev.getRawY() - pullStartY > getHeight() / 6f) {
                    // Clearing the start point lets one drag fire at most once; a 600 px list
                    // fires after a drag of more than 100 px.
                    pullStartY = -1;
                    isRefreshing = true;
                    loadingListener.onRefresh();
                }
                break;
            default:
                pullStartY = -1;
                break;
        }
        // The event is always passed on, so normal scrolling and clicks keep working during a
        // pull.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only a scroll that has come to rest is checked, and never while a load is pending or
        // after setNoMore(true).
        if (state != SCROLL_STATE_IDLE || isLoadingData || isNoMore) return;
        // The cast means only a LinearLayoutManager or a subclass is supported.
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        // 空列表的下拉也会以空闲结束, 那不是加载更多
        if (layoutManager.getItemCount() == 0) return;
        int last = layoutManager.findLastVisibleItemPosition();
        // With 20 items the last index is 19; once it is visible, a load starts.
        if (last >= layoutManager.getItemCount() - 1) {
            isLoadingData = true;
            loadingListener.onLoadMore();
        }
    }
}
