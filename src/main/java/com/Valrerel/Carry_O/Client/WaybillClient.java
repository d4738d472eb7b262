package com.Valrerel.Carry_O.Client;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Valrerel.Carry_O.model.AddressInfo;
import com.Valrerel.Carry_O.model.DateBuilder;
import com.Valrerel.Carry_O.model.MatchState;
import com.Valrerel.Carry_O.model.ShipperEntity;
import com.Valrerel.Carry_O.model.Waybill;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WaybillClient extends BaseClient {
    private String TAG = this.getClass().getName();
    private boolean mConditionFinding = false, mGetWaybilling = false;
    public static final int STATE_EVALUATE_NOCARGO = 0xF006;
    public static final int STATE_EVALUATE_NODRIVER = 0xF007;
    public static final int STATE_GRAB_GRABED = 0xF008;
    public static final int STATE_EVALUATE_NOCOMMENT = 0xF009;
    public static final int STATE_EVALUATE_COMMENTED = 0xF00A;
    public static final int STATE_GRAB_ERROR = 0xF00F;
    public static final int STATE_SELECTDRIVER_ERROR = 0xF010;
    public static final int STATE_FINISH_ERROR = 0xF011;

    public void release(final Waybill entity, final Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("loadtime", String.valueOf(entity.j().d().getTime()));
        params.put("bcode", String.valueOf(entity.e().d()));
        params.put("bcity", entity.e().f());
        params.put("blon", String.valueOf(entity.e().g()));
        params.put("blat", String.valueOf(entity.e().h()));
        params.put("bname", entity.e().b());
        params.put("ecode", String.valueOf(entity.k().d()));
        params.put("ecity", entity.k().f());
        params.put("elon", String.valueOf(entity.k().g()));
        params.put("elat", String.valueOf(entity.k().h()));
        params.put("ename", entity.k().b());
        params.put("type", String.valueOf(entity.h()));
        params.put("mode", String.valueOf(entity.g()));
        params.put("count", String.valueOf(entity.f()));
        params.put("vtype", String.valueOf(entity.o()));
        params.put("vlength", String.valueOf(entity.n()));
        params.put("money", String.valueOf(entity.p()));
        params.put("remark", entity.l());
        mHttpClient.a("http://api.freight.example/api/waybill/release", params, onReturnCheck(new OnReturnListener() {
            @Override
            public void onFailure(int state, String msg, String ext) {
                Log.d(TAG, "onFailure: " + msg);
                if (!checkState(state, handler)) {
                    Message message = Message.obtain();
                    message.what = state;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onSucceed(final JSONObject data) {
                Log.d(TAG, "onSucceed: " + data.toJSONString());
                try {
                    entity.a(data.getIntValue("id"));
                    entity.d(data.getIntValue("state"));
                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = entity;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    onFailure(-3, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    public void cancel(final Waybill entity, final Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(entity.c()));
        mHttpClient.a("http://api.freight.example/api/waybill/cancel", params, onReturnCheck(new OnReturnListener() {
            @Override
            public void onFailure(int state, String msg, String ext) {
                Log.d(TAG, "onFailure: " + state + ", msg: " + msg);
                if (!checkState(state, handler)) {
                    Message message = Message.obtain();
                    message.what = state;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onSucceed(final JSONObject data) {
                Log.d(TAG, "onSucceed: " + data.toJSONString());
                entity.d(data.getIntValue("state"));
                handler.sendEmptyMessage(0);
            }
        }));
    }

    public void selectDriver(final Waybill entity, int oid, final Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("wid", String.valueOf(entity.c()));
        params.put("oid", String.valueOf(oid));
        mHttpClient.a("http://api.freight.example/api/waybill/selectdriver", params, onReturnCheck(new OnReturnListener() {
            @Override
            public void onFailure(int state, String msg, String ext) {
                Log.d(TAG, "onFailure: " + state + ", msg: " + msg);
                if (!checkState(state, handler)) {
                    Message message = Message.obtain();
                    message.what = state;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onSucceed(final JSONObject data) {
                Log.d(TAG, "onSucceed: " + data.toJSONString());
                try {
                    entity.d(data.getIntValue("state"));
                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = entity;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    onFailure(-3, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    public void finish(final Waybill entity, final Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(entity.c()));
        mHttpClient.a("http://api.freight.example/api/waybill/finish", params, onReturnCheck(new OnReturnListener() {
            @Override
            public void onFailure(int state, String msg, String ext) {
                Log.d(TAG, "onFailure: " + state + ", msg: " + msg);
                if (!checkState(state, handler)) {
                    Message message = Message.obtain();
                    message.what = state;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onSucceed(final JSONObject data) {
                Log.d(TAG, "onSucceed: " + data.toJSONString());
                try {
                    entity.d(data.getIntValue("state"));
                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = entity;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    onFailure(-3, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    public void evaluate(final Waybill entity, int grade, final Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(entity.c()));
        params.put("grade", String.valueOf(grade));
        mHttpClient.a("http://api.freight.example/api/waybill/evaluate", params, onReturnCheck(new OnReturnListener() {
            @Override
            public void onFailure(int state, String msg, String ext) {
                Log.d(TAG, "onFailure: " + state + ", msg: " + msg);
                if (!checkState(state, handler)) {
                    Message message = Message.obtain();
                    message.what = state;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onSucceed(final JSONObject data) {
                Log.d(TAG, "onSucceed: " + data.toJSONString());
                try {
                    entity.d(data.getIntValue("state"));
                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = entity;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    onFailure(-3, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    public void grab(final Waybill entity, final Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(entity.c()));
        mHttpClient.a("http://api.freight.example/api/waybill/grab", params, onReturnCheck(new OnReturnListener() {
            @Override
            public void onFailure(int state, String msg, String ext) {
                Log.d(TAG, "onFailure: " + state + ", msg: " + msg);
                if (!checkState(state, handler)) {
                    Message message = Message.obtain();
                    message.what = state;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onSucceed(final JSONObject data) {
                Log.d(TAG, "onSucceed: " + data.toJSONString());
                try {
                    entity.d(data.getIntValue("state"));
                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = entity;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    onFailure(-3, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    public void conditionFind(int bcode, int ecode, int type, int length, int count, int page, final Handler handler) {
        mConditionFinding = true;
        Map<String, String> params = new HashMap<>();
        params.put("bcode", String.valueOf(bcode));
        params.put("ecode", String.valueOf(ecode));
        params.put("type", String.valueOf(type));
        params.put("length", String.valueOf(length));
        params.put("count", String.valueOf(count));
        params.put("page", String.valueOf(page));
        mHttpClient.a("http://api.freight.example/api/waybill/conditionfind", params, onReturnCheck(new OnReturnListener() {
            @Override
            public void onFailure(int state, String msg, String ext) {
                Log.d(TAG, "onFailure: " + msg);
                if (!checkState(state, handler)) {
                    Message message = Message.obtain();
                    message.what = state;
                    message.obj = msg;
                    handler.sendMessage(message);
                    mConditionFinding = false;
                }
            }

            @Override
            public void onSucceed(final JSONObject data) {
                Log.d(TAG, "onSucceed: " + data.toJSONString());
                try {
                    final JSONArray array = data.getJSONArray("waybills");
                    final List<Waybill> waybills = new ArrayList<>();
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject subData = array.getJSONObject(i);
                        ShipperEntity ex = new ShipperEntity();
                        ex.c(subData.getIntValue("sid"));
                        ex.c(subData.getString("phone"));
                        ex.e(subData.getString("headpic"));
                        ex.f(subData.getString("verifyname"));
                        ex.f(subData.getIntValue("guaranteeStatus"));
                        DateBuilder ldt = new DateBuilder().a(subData.getDate("loadtime")).c();
                        AddressInfo bex = new AddressInfo().d(subData.getIntValue("bcode")).b(subData.getString("bcity")).a(subData.getDouble("blon")).b(subData.getDouble("blat")).a(subData.getString("bname"));
                        AddressInfo eex = new AddressInfo().d(subData.getIntValue("ecode")).b(subData.getString("ecity")).a(subData.getDouble("elon")).b(subData.getDouble("elat")).a(subData.getString("ename"));
                        Waybill entity = new Waybill().a(subData.getIntValue("id")).b(subData.getString("code")).b(ex).a(ldt).a(bex).b(eex).c(subData.getIntValue("ctype")).b(subData.getIntValue("cmode")).a((double) subData.getIntValue("ccount")).f(subData.getIntValue("vtype")).e(subData.getIntValue("vlength")).b((double) subData.getIntValue("money")).c(subData.getString("remark")).a(subData.getString("owner_ids")).d(subData.getIntValue("state"));
                        waybills.add(entity);
                    }
                    Message message = Message.obtain();
                    message.what = 0;
                    message.arg1 = data.getBoolean("end") ? 1 : 0;
                    message.obj = waybills;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    onFailure(-3, e.getMessage(), null);
                    e.printStackTrace();
                }
                mConditionFinding = false;
            }
        }));
    }

    public boolean isConditionFinding() {
        return mConditionFinding;
    }

    public void locationFind(double lon, double lat, int count, int page, final Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("lon", String.valueOf(lon));
        params.put("lat", String.valueOf(lat));
        params.put("count", String.valueOf(count));
        params.put("page", String.valueOf(page));
        mHttpClient.a("http://api.freight.example/api/waybill/locationfind", params, onReturnCheck(new OnReturnListener() {
            @Override
            public void onFailure(int state, String msg, String ext) {
                Log.d(TAG, "onFailure: " + msg);
                if (!checkState(state, handler)) {
                    Message message = Message.obtain();
                    message.what = state;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onSucceed(final JSONObject data) {
                Log.d(TAG, "onSucceed: " + data.toJSONString());
                try {
                    final JSONArray array = data.getJSONArray("waybills");
                    final List<Waybill> waybills = new ArrayList<>();
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject subData = array.getJSONObject(i);
                        ShipperEntity ex = new ShipperEntity();
                        ex.c(subData.getIntValue("sid"));
                        ex.c(subData.getString("phone"));
                        ex.e(subData.getString("headpic"));
                        ex.f(subData.getString("verifyname"));
                        ex.f(subData.getIntValue("guaranteeStatus"));
                        DateBuilder ldt = new DateBuilder().a(subData.getDate("loadtime")).c();
                        AddressInfo bex = new AddressInfo().d(subData.getIntValue("bcode")).b(subData.getString("bcity")).a(subData.getDouble("blon")).b(subData.getDouble("blat")).a(subData.getString("bname"));
                        AddressInfo eex = new AddressInfo().d(subData.getIntValue("ecode")).b(subData.getString("ecity")).a(subData.getDouble("elon")).b(subData.getDouble("elat")).a(subData.getString("ename"));
                        Waybill entity = new Waybill().a(subData.getIntValue("id")).b(subData.getString("code")).b(ex).a(ldt).a(bex).b(eex).c(subData.getIntValue("ctype")).b(subData.getIntValue("cmode")).a((double) subData.getIntValue("ccount")).f(subData.getIntValue("vtype")).e(subData.getIntValue("vlength")).b((double) subData.getIntValue("money")).c(subData.getString("remark")).a(subData.getString("owner_ids")).d(subData.getIntValue("state"));
                        waybills.add(entity);
                    }
                    Message message = Message.obtain();
                    message.what = 0;
                    message.arg1 = data.getBoolean("end") ? 1 : 0;
                    message.obj = waybills;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    onFailure(-3, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    public void getWaybill(int type, int count, int page, final Handler handler) {
        mGetWaybilling = true;
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("count", String.valueOf(count));
        params.put("page", String.valueOf(page));
        mHttpClient.a("http://api.freight.example/api/waybill/getwaybill", params, onReturnCheck(new OnReturnListener() {
            @Override
            public void onFailure(int state, String msg, String ext) {
                Log.d(TAG, "onFailure: " + msg);
                if (!checkState(state, handler)) {
                    Message message = Message.obtain();
                    message.what = state;
                    message.obj = msg;
                    handler.sendMessage(message);
                    mGetWaybilling = false;
                }
            }

            @Override
            public void onSucceed(final JSONObject data) {
                Log.d(TAG, "onSucceed: " + data.toJSONString());
                try {
                    final JSONArray array = data.getJSONArray("waybills");
                    final List<Waybill> waybills = new ArrayList<>();
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject subData = array.getJSONObject(i);
                        ShipperEntity ex = new ShipperEntity();
                        ex.c(subData.getIntValue("sid"));
                        ex.c(subData.getString("phone"));
                        ex.e(subData.getString("headpic"));
                        ex.f(subData.getString("verifyname"));
                        ex.f(subData.getIntValue("guaranteeStatus"));
                        DateBuilder ldt = new DateBuilder().a(subData.getDate("loadtime")).c();
                        AddressInfo bex = new AddressInfo().d(subData.getIntValue("bcode")).b(subData.getString("bcity")).a(subData.getDouble("blon")).b(subData.getDouble("blat")).a(subData.getString("bname"));
                        AddressInfo eex = new AddressInfo().d(subData.getIntValue("ecode")).b(subData.getString("ecity")).a(subData.getDouble("elon")).b(subData.getDouble("elat")).a(subData.getString("ename"));
                        MatchState ms = new MatchState();
                        ms.c(subData.getIntValue("owner_id"));
                        ms.c(subData.getString("owner_phone"));
                        ms.f(subData.getString("owner_name"));
                        ms.e(subData.getString("owner_headpic"));
                        Waybill entity = new Waybill().a(subData.getIntValue("id")).b(subData.getString("code")).b(ex).a(ldt).a(bex).b(eex).c(subData.getIntValue("ctype")).b(subData.getIntValue("cmode")).a(subData.getDouble("ccount")).f(subData.getIntValue("vtype")).e(subData.getIntValue("vlength")).b(subData.getDoubleValue("money")).c(subData.getString("remark")).a(ms).d(subData.getIntValue("state"));
                        waybills.add(entity);
                    }
                    Message message = Message.obtain();
                    message.what = 0;
                    message.arg1 = data.getBoolean("end") ? 1 : 0;
                    message.obj = waybills;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    onFailure(-3, e.getMessage(), null);
                    e.printStackTrace();
                }
                mGetWaybilling = false;
            }
        }));
    }

    public boolean isGetWaybilling() {
        return mGetWaybilling;
    }

    public void queryWaybill(int wid, final Handler handler) {
        mGetWaybilling = true;
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(wid));
        mHttpClient.a("http://api.freight.example/api/waybill/querywaybill", params, onReturnCheck(new OnReturnListener() {
            @Override
            public void onFailure(int state, String msg, String ext) {
                Log.d(TAG, "onFailure: " + msg);
                if (!checkState(state, handler)) {
                    Message message = Message.obtain();
                    message.what = state;
                    message.obj = msg;
                    handler.sendMessage(message);
                    mGetWaybilling = false;
                }
            }

            @Override
            public void onSucceed(final JSONObject data) {
                Log.d(TAG, "onSucceed: " + data.toJSONString());
                try {
                    ShipperEntity ex = new ShipperEntity();
                    ex.c(data.getIntValue("sid"));
                    ex.c(data.getString("phone"));
                    ex.e(data.getString("headpic"));
                    ex.f(data.getString("verifyname"));
                    ex.f(data.getIntValue("guaranteeStatus"));
                    DateBuilder ldt = new DateBuilder().a(data.getDate("loadtime")).c();
                    AddressInfo bex = new AddressInfo().d(data.getIntValue("bcode")).b(data.getString("bcity")).a(data.getDouble("blon")).b(data.getDouble("blat")).a(data.getString("bname"));
                    AddressInfo eex = new AddressInfo().d(data.getIntValue("ecode")).b(data.getString("ecity")).a(data.getDouble("elon")).b(data.getDouble("elat")).a(data.getString("ename"));
                    MatchState ms = new MatchState();
                    ms.c(data.getIntValue("owner_id"));
                    ms.c(data.getString("owner_phone"));
                    ms.f(data.getString("owner_verifyname"));
                    ms.e(data.getString("owner_headpic"));
                    final List<Waybill.Comment> comments = JSONArray.parseArray(data.getString("comments"), Waybill.Comment.class);
                    Waybill entity = new Waybill().a(data.getIntValue("id")).b(data.getString("code")).b(ex).a(ldt).a(bex).b(eex).c(data.getIntValue("ctype")).b(data.getIntValue("cmode")).a((double) data.getIntValue("ccount")).f(data.getIntValue("vtype")).e(data.getIntValue("vlength")).b((double) data.getIntValue("money")).c(data.getString("remark")).a(data.getString("owner_ids")).a(ms).a(comments).d(data.getIntValue("state"));
                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = entity;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    onFailure(-3, e.getMessage(), null);
                    e.printStackTrace();
                }
                mGetWaybilling = false;
            }
        }));
    }
}
