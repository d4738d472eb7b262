/*
 * Holds the endpoint addresses and state codes that every client uses, and turns an HTTP reply
 * into a call on a listener. onReturnCheck wraps an OnReturnListener in an OkHttp Callback: a
 * transport error becomes STATE_GLOBAL_NET, and a body is parsed into ReturnEntity and split into
 * onSucceed(data) for state 0 or onFailure(state, mag, ext) for anything else. Listeners pass
 * failures to checkState, which sends global states to the app-wide mHandler and a plain failure
 * to the caller's handler. mHandler and mHttpClient are static, so every client instance shares
 * one handler and one HTTP helper.
 */
package com.Valrerel.Carry_O.Client;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.os.Handler;

import com.Valrerel.Carry_O.Expand.ApplicationEx;
import com.Valrerel.Carry_O.cache.FileUtils;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

/**
 * {@link BaseClient}
 *  - 接口域名、页面状态定义
 */
public abstract class BaseClient {

    /**
     * Every URL_ constant below is this string with a path appended, so changing it moves all
     * endpoints at once; DOMAIN_PIC is instead prefixed to the relative image paths in AdClient.
     */
    static public final String DOMAIN = "https://api.freight.example/";               /* 请求域名 */
    static public final String DOMAIN_PIC = "https://pic.freight.example/";           /* 请求图片域名 */

    static public final int DRVICE_TYPE_ANDROID = 0;                /* Android设备 */
    static public final int DRVICE_TYPE_IOS = 1;                    /* IOS设备 */
    static public final int DRVICE_TYPE_WM = 2;                     /* WM设备 */

    // 基础返回状态 非0即为错误 {@code ErrorCode}
    static public final int STATE_GLOBAL_UNDEFINDED = 0xFFFF;       /* 未定义错误 */
    /**
     * Apart from SUCCEED and FAILURE, each code in this group has its own case in checkState;
     * FAILURE falls to the default case and is forwarded to the caller like any module state.
     */
    static public final int STATE_GLOBAL_SUCCEED = 0x0;             /* 请求成功 */
    static public final int STATE_GLOBAL_FAILURE = -1;              /* 请求失败 */
    static public final int STATE_GLOBAL_DATA = -3;                 /* 数据异常 */
    static public final int STATE_GLOBAL_NET = -2;                  /* 网络异常 */
    static public final int STATE_GLOBAL_NOLOGIN = 0x2;             /* 未登录 */
    static public final int STATE_GLOBAL_NOAUTHORITY = 0x3;         /* 权限不足 */
    static public final int STATE_GLOBAL_NOTICKET = 0x4;            /* 无Ticket */
    static public final int STATE_GLOBAL_ERRORTICKET = 0x5;         /* Ticket过期/失效无效 */
    /**  广告模块  **/
    final protected static String URL_AD_LAUNCH = DOMAIN + "api/ad/launch";                         /* 启动图 接口 */
    final protected static String URL_AD_NOTICE = DOMAIN + "api/ad/notice";                         /* 公告 接口 */
    final protected static String URL_AD_BANNER = DOMAIN + "api/ad/banner";                         /* Banner广告 接口 */
    final protected static String URL_AD_APPINFO = DOMAIN + "api/ad/appinfo";                       /* App版本信息 接口 */
    final protected static String URL_SERVER = DOMAIN + "api/";                                     /* 接口根地址 */
    /**  用户模块  **/
    final protected static String URL_USER_LOGIN = DOMAIN + "api/user/login";       /* 登录 接口 */
    final protected static String URL_USER_LOGOUT = DOMAIN + "api/user/logout";                     /* 登出 接口 */
    final protected static String URL_USER_AUTOLOGIN = DOMAIN + "api/user/autologin";               /* 自动登录 接口*/
    final protected static String URL_USER_SUBMITDEVICE = DOMAIN + "api/user/submitdevice";         /* 上传设备信息 接口 */
    final protected static String URL_USER_MYSELFINFO = DOMAIN + "api/user/myselfinfo";             /* 获取个人信息 接口 */
    final protected static String URL_USER_CHANGEHEADPIC = DOMAIN + "api/user/changeheadpic";       /* 修改头像 接口 */
    final protected static String URL_USER_QUERYNOW = DOMAIN + "api/user/querynow";                 /* 查询当前货单 接口 */
    final protected static String URL_USER_QUERYPLAN = DOMAIN + "api/user/queryplan";               /* 查询计划货单 接口 */
    final protected static String URL_USER_CANCELNOW = DOMAIN + "api/user/cancelnow";               /* 取消当前货单 接口 */
    final protected static String URL_USER_CANCELPLAN = DOMAIN + "api/user/cancelplan";             /* 取消计划货单 接口 */
    final protected static String URL_USER_RELEASENOW = DOMAIN + "api/user/releasenow";             /* 发布当前货单 接口 */
    final protected static String URL_USER_RELEASEPLAN = DOMAIN + "api/user/releaseplan";           /* 发布计划货单 接口 */
    final protected static String URL_USER_GETVEHICLE = DOMAIN + "api/user/getvehicle";             /* 获取车型信息 接口 */
    final protected static String URL_USER_SENDSMS = DOMAIN + "api/user/sendsms";                   /* 发送验证码 接口 */
    final protected static String URL_USER_RECHARGELIST = DOMAIN + "api/user_center/recharge_list"; /* 充值记录 接口 */
    final protected static String URL_USER_WITHDRAWLIST = DOMAIN + "api/user_center/withdraw_list"; /* 提现记录 接口 */
    final protected static String URL_USER_WITHDRAW = DOMAIN + "api/user_center/withdraw";          /* 提现 接口 */
    final protected static String URL_USER_PUSHWAYBILL = DOMAIN + "api/user/pushwaybill";           /* 推送今日货源 接口 */
    final protected static String URL_USER_SUBMITVERIFY = DOMAIN + "api/user/submitverify";         /* 提交个人认证 接口
 */
    final protected static String URL_USER_FUNDACCOUNT = DOMAIN + "api/user_center/fund_account";   /* 获取资金账户 接口
 */
    final protected static String URL_USER_QUERYSHIPPER = DOMAIN + "api/user/queryshipper";         /* 货主查询简历 接口
 */
    final protected static String URL_USER_CONDITIONFIND = DOMAIN + "api/user/conditionfind";       /* 按条件查询车源车源 接口
 */
    final protected static String URL_USER_LOCATIONFIND = DOMAIN + "api/user/locationfind";         /* 根据位置查询车源车源 接口
 */

    final protected static String URL_USER_QUERYVERIFY = DOMAIN + "api/user/queryverify";           /* 查询个人认证 接口 */
    final protected static String URL_USER_QUERYOWNER = DOMAIN + "api/user/queryowner";             /* 查询货主简历 接口 */

    final protected static String URL_USER_SUBMITLOCATION = DOMAIN + "api/user/submitlocation";     /* 上传位置 接口 */

    /**  货单模块  **/
    final protected static String URL_WAYBILL_GETWAYBILL = DOMAIN + "api/waybill/getwaybill";           /* 获取推送货单 接口 */
    final protected static String URL_WAYBILL_QUERYWAYBILL = DOMAIN + "api/waybill/querywaybill";       /* 查询指定货单 接口 */
    final protected static String URL_WAYBILL_GRAB = DOMAIN + "api/waybill/grab";                       /* 抢单/竞价/下单/报价 接口 */
    final protected static String URL_WAYBILL_SELECTDRIVER = DOMAIN + "api/waybill/selectdriver";       /* 选择司机 接口 */
    final protected static String URL_WAYBILL_CONDITIONFIND = DOMAIN + "api/waybill/conditionfind";     /* 按条件查询货单 接口 */
    final protected static String URL_WAYBILL_LOCATIONFIND = DOMAIN + "api/waybill/locationfind";       /* 按位置查询货单 接口 */
    final protected static String URL_WAYBILL_RELEASE = DOMAIN + "api/waybill/release";                 /* 发布货单 接口 */
    final protected static String URL_WAYBILL_CANCEL = DOMAIN + "api/waybill/cancel";                   /* 取消当前货单 接口 */
    final protected static String URL_WAYBILL_FINISH = DOMAIN + "api/waybill/finish";                   /* 完成当前货单 接口 */
    final protected static String URL_WAYBILL_EVALUATE = DOMAIN + "api/waybill/evaluate";                   /* 评论当前货单 接口 */

    /**  支付模块  **/
    final protected static String URL_PAY_TOPAYMENT = DOMAIN + "api/pay/topayment";           /* 充值支付宝/微信 接口 */

    /**  反馈模块  **/
    final protected static String URL_TALKING_SUBMIT = DOMAIN + "api/talking/submit";           /* 用户反馈对话 接口 */
    final protected static String URL_TALKING_COMPLAIN = DOMAIN + "api/talking/complain";       /* 用户投诉对话 接口 */


    /**
     * Shared by all clients; checkState sends each global state here as an empty message,
     * separately from the per-request handler.
     */
    protected static final Handler mHandler = ApplicationEx.getHandler();
    /**
     * One shared instance sends every post and image get in these clients.
     */
    protected static final FileUtils mHttpClient = FileUtils.getInstance();
    /**
     * Holds the runtime class name, so subclasses log under their own class.
     */
    private String TAG = this.getClass().getName();

    /**
     * 获取返回信息检测
     */
    public Callback onReturnCheck(final OnReturnListener listener) {

        // The listener is captured in this callback, so one listener serves exactly one request.
        final Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any transport error is reported as STATE_GLOBAL_NET, which checkState treats as
                // a global network error.
                listener.onFailure(STATE_GLOBAL_NET, e.getMessage(), null);
            }

            @Override
            public void onResponse(Call call, Response response) {

                ReturnEntity returnEntity = null;
                try {
                    // Carriage returns are removed and the body is trimmed before parsing, so a
                    // body such as "{...}\r\n" parses the same as "{...}".
                    String body = response.body().string().replace("\r", "");
                    body = body.trim();
                    // Keys absent from the JSON keep ReturnEntity's field initialisers; for
                    // example a body of {"data":{}} leaves state at STATE_GLOBAL_NET, so it is
                    // reported as a network failure rather than a success.
                    returnEntity = JSONObject.parseObject(body, ReturnEntity.class);
                    if (returnEntity != null) {
                        if (returnEntity.state == STATE_GLOBAL_SUCCEED) {
                            // Replaced with an empty object so listeners can call
                            // data.toJSONString() and similar methods without a null check.
                            if (returnEntity.data == null) {
                                returnEntity.data = new JSONObject();
                            }
                            listener.onSucceed(returnEntity.data);
                        } else {
                            // The server's own state, text and extra field are passed through, so
                            // module codes reach the listener unchanged.
                            listener.onFailure(returnEntity.state, returnEntity.mag, returnEntity.ext);
                        }
                    } else {
                        // Thrown when parsing yields null, for example when the body is "null", so
                        // the catch below reports STATE_GLOBAL_DATA.
                        throw new IOException("ReturnEntity is null.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only an unreadable answer is a failure; a fault in the listener is not reported again.
                    if (returnEntity == null) {
                        listener.onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    }
                }

            }
        };
        return callback;
    }

    /**
     * 全局状态检测
     *
     * @param state
     * @return 无需其他处理
     */
    public static boolean checkState(int state, Handler handler) {
        // Returns true when the state was handled here and the caller must send nothing more. For
        // the six global error states it sends the state to mHandler and a bare
        // STATE_GLOBAL_FAILURE to the caller's handler. SUCCEED and any other value return false,
        // so the caller forwards the state itself: state 5 goes to mHandler as 5 and to the
        // handler as -1, while state 7 is left to the caller.
        boolean isOver = true;
        switch (state) {
            case STATE_GLOBAL_SUCCEED:
                isOver = false;
                break;
            case STATE_GLOBAL_UNDEFINDED:
                mHandler.sendEmptyMessage(STATE_GLOBAL_UNDEFINDED);
                handler.sendEmptyMessage(STATE_GLOBAL_FAILURE);
                break;
            case STATE_GLOBAL_NET:
                mHandler.sendEmptyMessage(STATE_GLOBAL_NET);
                handler.sendEmptyMessage(STATE_GLOBAL_FAILURE);
                break;
            case STATE_GLOBAL_NOLOGIN:
                mHandler.sendEmptyMessage(STATE_GLOBAL_NOLOGIN);
                handler.sendEmptyMessage(STATE_GLOBAL_FAILURE);
                break;
            case STATE_GLOBAL_ERRORTICKET:
                mHandler.sendEmptyMessage(STATE_GLOBAL_ERRORTICKET);
                handler.sendEmptyMessage(STATE_GLOBAL_FAILURE);
                break;
            case STATE_GLOBAL_NOAUTHORITY:
                mHandler.sendEmptyMessage(STATE_GLOBAL_NOAUTHORITY);
                handler.sendEmptyMessage(STATE_GLOBAL_FAILURE);
                break;
            case STATE_GLOBAL_NOTICKET:
                mHandler.sendEmptyMessage(STATE_GLOBAL_NOTICKET);
                handler.sendEmptyMessage(STATE_GLOBAL_FAILURE);
                break;
            case STATE_GLOBAL_DATA:
                mHandler.sendEmptyMessage(STATE_GLOBAL_DATA);
                handler.sendEmptyMessage(STATE_GLOBAL_FAILURE);
                break;
            // Covers STATE_GLOBAL_FAILURE and every module or server code not listed above.
            default:
                isOver = false;
                break;
        }
        return isOver;
    }

    /**
     * 基础回调
     */
    public interface OnReturnListener {
        /**
         * onFailure is called with ext null when the state comes from this client rather than the
         * server.
         */
        abstract void onFailure(int state, String msg, String ext);

        /**
         * Receives a non-null object; onReturnCheck substitutes an empty one when the reply has no
         * data.
         */
        abstract void onSucceed(JSONObject data);
    }

    /**
     * 返回信息实体
     */
    public static class ReturnEntity {
        /**
         * These defaults stand when the reply omits the keys: a missing state reads as
         * STATE_GLOBAL_NET and missing texts read as empty strings.
         */
        public int state = STATE_GLOBAL_NET;
        public String mag = "";
        public String ext = "";
        public JSONObject data;
    }
}
