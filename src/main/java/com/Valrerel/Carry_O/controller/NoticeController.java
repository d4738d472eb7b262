/*
 * Fetches a notice from the server, caches it in the controller's SharedPreferences and shows or
 * hides the notice bar. Construction binds the views, sends the saved "update" time with the
 * request and installs click handling; the reply reaches handler, which either stores a new notice
 * or falls back to the cached one. The preference keys "type", "content", "url", "update" and
 * "read" are the state shared by handler, onClick and showNotice, and "read" alone decides whether
 * the bar is made visible.
 */
package com.Valrerel.Carry_O.controller;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valrerel.Carry_O.Client.AdClient;
import com.Valrerel.Carry_O.Client.BaseClient;
import com.Valrerel.Carry_O.model.NoticeEntity;
import com.alibaba.fastjson.JSONObject;

/**
 * 公告栏控制器.
 * <p>
 *     向服务器请求公告,保存到本地,并控制公告栏的显示与隐藏.
 * </p>
 */
public class NoticeController extends BaseController implements View.OnClickListener {
    /**
     * 本类debug的tag
     */
    private String tag = this.getClass().getName();
    /**
     * 控制器名字
     */
    @Override
    public String getControllerName() {
        return "NoticeController";
    }
    /**
     * 公告栏布局.点击时回调公告点击事件.
     */
    private LinearLayout noticeLayout;
    /**
     * 公告栏的文字.
     */
    private TextView noticeText;
    /**
     * 关闭按钮.点击时隐藏整个公告栏,并把公告标记为已读.
     */
    private View closeView;
    /**
     * 公告点击回调.
     */
    private OnNoticeClickListener clickListener;
    /**
     * 公告实体.
     */
    private NoticeEntity notice;
    /**
     * 广告连接层,用于请求公告信息.
     */
    private AdClient adClient = new AdClient();
    /**
     * 绑定公告栏的布局、文字和关闭按钮,并开始加载公告.
     */
    public NoticeController(LinearLayout linear, TextView text, View view) {
        noticeLayout = linear;
        noticeText = text;
        closeView = view;
        loadNotice();
        bindClicks();
    }
    /**
     * 加载公告.传入本地保存的上次公告更新时间.
     */
    private void loadNotice() {
        // The entity is created once and reused, so the handler fills the same object that onClick
        // later hands to the listener.
        if (notice == null) {
            notice = new NoticeEntity();
        }
        // With nothing saved yet, 0 is sent as the last update time.
        adClient.notice(getPreferences().getLong("update", 0), handler);
    }
    /**
     * 处理公告请求的结果.
     * <p>
     *     0  - 收到新的公告,保存到本地并显示.
     *     -1 - 使用本地保存的公告,未读时显示.
     * </p>
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BaseClient.STATE_GLOBAL_SUCCEED://新的公告
                    notice.setType(((JSONObject) msg.obj).getInteger("type"));
                    notice.setContent(((JSONObject) msg.obj).getString("content"));
                    notice.setUrl(((JSONObject) msg.obj).getString("url"));
                    SharedPreferences.Editor editor = getPreferences().edit();
                    editor.putInt("type", notice.getType());
                    editor.putString("content", notice.getContent());
                    editor.putString("url", notice.getUrl());
                    // Storing the server's "update" value makes the next request send it instead
                    // of the older one.
                    editor.putLong("update", ((JSONObject) msg.obj).getLong("update"));
                    // A newly received notice is always marked unread so showNotice will display
                    // it.
                    editor.putBoolean("read", false);
                    // commit writes synchronously, so showNotice on the next line already sees
                    // "read" as false.
                    editor.commit();
                    showNotice();
                    break;
                case BaseClient.STATE_GLOBAL_FAILURE://使用本地保存的公告
                    // The default true means that with no cached notice nothing is shown; only a
                    // saved notice not yet read is restored.
                    if (getPreferences().getBoolean("read", true)) {
                        break;
                    }
                    notice.setType(getPreferences().getInt("type", 0));
                    notice.setContent(getPreferences().getString("content", ""));
                    notice.setUrl(getPreferences().getString("url", ""));
                    showNotice();
                    break;
                default:break;
            }
        }
    };
    /**
     * 在初始化之后,需要给予一些布局做点击事件.
     */
    private void bindClicks() {
        noticeLayout.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }
    /**
     * 通用的点击事件.我们会想隐藏公告,想看公告详情.
     * @param v 按钮
     */
    @Override
    public void onClick(View v) {
        // The two views are told apart by id, so they need different ids; clickListener is called
        // without a check, so setOnNoticeClickListener has to run before the bar can be tapped.
        if (v.getId() == noticeLayout.getId()) {
            clickListener.onNoticeClick(notice);
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putBoolean("read", true);
            editor.commit();
            // With "read" now true, showNotice leaves the bar as it is: tapping the bar keeps it
            // visible, while the close path hides it first.
            showNotice();
        } else if (v.getId() == closeView.getId()) {
            noticeLayout.setVisibility(View.INVISIBLE);
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putBoolean("read", true);
            editor.commit();
            showNotice();
        }
    }
    /**
     * 公告点击回调接口.点击公告栏时传出当前的公告实体.
     */
    public interface OnNoticeClickListener {
        void onNoticeClick(NoticeEntity notice);
    }
    /**
     * 公告未读时显示公告栏.
     */
    private void showNotice() {
        // Example: a new notice writes read=false and the bar shows; after a tap or close,
        // read=true and neither path shows it until a newer notice arrives.
        if (!getPreferences().getBoolean("read", false)) {
            noticeText.setText(notice.getContent());
            noticeLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 设置公告点击回调.
     */
    public void setOnNoticeClickListener(OnNoticeClickListener mOnNoticeClickListener) {
        this.clickListener = mOnNoticeClickListener;
    }
}
