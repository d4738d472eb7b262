/*
 * Sends user feedback and complaints to the talking endpoints and reports the result to a caller's
 * Handler. Both methods post the text through the shared mHttpClient, report success as a bare
 * STATE_GLOBAL_SUCCEED without the reply data, and route failures through checkState so global
 * states reach the app-wide handler.
 */
package com.Valrerel.Carry_O.Client;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Valrerel.Carry_O.model.User;
import com.Valrerel.Carry_O.model.Waybill;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class TalkingClient extends BaseClient {
    private String TAG = this.getClass().getName();

    /** 用户反馈对话 **/
    public void submit(String content, final Handler handler) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("content", content);

        mHttpClient.post(URL_TALKING_SUBMIT, parameters, onReturnCheck(new OnReturnListener() {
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

                // Only the outcome is reported; the reply data is logged and then dropped.
                handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
            }
        }));
    }

    /** 用户投诉对话 **/
    public void complain(User user, Waybill waybill, String content, final Handler handler) {
        Map<String, String> parameters = new HashMap<>();
        // user must be non-null, since its id is read here before any request is made.
        parameters.put("id", String.valueOf(user.getId()));
        // Without a waybill the "wid" key is left out entirely rather than sent empty.
        if(waybill != null){
            parameters.put("wid", String.valueOf(waybill.getId()));
        }
        parameters.put("content", content);

        mHttpClient.post(URL_TALKING_COMPLAIN, parameters, onReturnCheck(new OnReturnListener() {
            @Override
            public void onFailure(int state, String msg, String ext) {

                Log.d(TAG, "onFailure: " + state + ", msg: " + msg);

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

                try {
                    // A thrown exception here becomes STATE_GLOBAL_DATA, which checkState turns
                    // into a bare failure on the handler.
                    handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
                } catch (Exception e) {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }
}
