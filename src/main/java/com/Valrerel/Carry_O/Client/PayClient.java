/*
 * Asks the server to prepare a recharge order for Alipay or WeChat and hands the payment payload
 * to a caller's Handler. The reply's "channel" decides the payload type: a raw order string for
 * TYPE_PAY_ALI, or a PayReq built from the parsed "orderInfo" JSON for TYPE_PAY_WX. Failures go
 * through checkState as in the other clients.
 */
package com.Valrerel.Carry_O.Client;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.Map;

public class PayClient extends BaseClient {
    private String TAG = this.getClass().getName();
    /**
     * 充值方式
     */
    public static final int TYPE_PAY_ALI = 0X00;
    /**
     * Used both for the requested channel and to read the reply's "channel"; other values are sent
     * as given.
     */
    public static final int TYPE_PAY_WX = 0X01;

    /** 充值支付宝/微信 **/
    public void toPayMent(final int channel, final Handler handler) {
        Map<String, String> parameters = new HashMap<>();
        // "manner" is always sent as 0 by this method; only the channel varies.
        parameters.put("manner", String.valueOf(0));
        parameters.put("channel", String.valueOf(channel));

        mHttpClient.post(URL_PAY_TOPAYMENT, parameters, onReturnCheck(new OnReturnListener() {
            @Override
            public void onFailure(int state, String msg, String ext) {

                Log.d(TAG, "onFailure: " + msg);

                if(!checkState(state, handler)){

                    Message message = Message.obtain();
                    message.what = state;
                    message.obj = msg;
                    handler.sendMessage(message);

                }
            }

            @Override
            public void onSucceed(JSONObject data) {

                Log.d(TAG, "onSucceed: " + data.toJSONString());

                Message message = Message.obtain();
                try {
                    // The branch follows the channel in the reply rather than the requested one; a
                    // missing key reads as 0 and so takes the Alipay branch.
                    int channel = data.getIntValue("channel");
                    Object orderInfo = null;
                    switch(channel){
                        case TYPE_PAY_ALI:
                            orderInfo = data.getString("orderInfo");
                            break;
                        case TYPE_PAY_WX:
                            // A missing or unparsable "orderInfo" throws in this case, which the
                            // catch reports as STATE_GLOBAL_DATA, so the handler gets a bare
                            // failure instead of a partial PayReq.
                            JSONObject temp = JSON.parseObject(data.getString("orderInfo"));
                            PayReq req = new PayReq();
                            req.appId = temp.getString("appid");
                            req.partnerId = temp.getString("partnerid");
                            req.prepayId = temp.getString("prepayid");
                            req.packageValue = temp.getString("package");
                            req.nonceStr = temp.getString("noncestr");
                            req.timeStamp = temp.getString("timestamp");
                            req.sign = temp.getString("sign");
                            req.extData = null;
                            orderInfo = req;
                            break;
                    }
                    message.what = STATE_GLOBAL_SUCCEED;
                    // For a channel that matches neither case, obj stays null and success is still
                    // sent.
                    message.obj = orderInfo;
                    // arg1 repeats the reply's channel, so the receiver can tell whether obj is a
                    // String or a PayReq.
                    message.arg1 = channel;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // STATE_GLOBAL_DATA is taken by checkState, so the handler gets a bare -1 and
                    // the app-wide handler gets -3.
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }
}
