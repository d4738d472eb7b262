/*
 * Sends waybill actions and queries to the server and reports each result to the caller's Android
 * Handler as a Message. Every method builds a map of string form fields, posts it through
 * mHttpClient, and passes a listener wrapped by onReturnCheck. Success always arrives with what
 * set to STATE_GLOBAL_SUCCEED and obj holding the updated Waybill or a List of them. Failures are
 * forwarded only when checkState returns false. Parse errors inside onSucceed are rerouted into
 * onFailure as STATE_GLOBAL_DATA. Two busy flags are raised before a request and lowered when its
 * callback ends, so callers can poll for an outstanding request.
 */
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

/**
 * Inherits mHttpClient, the URL_WAYBILL_* endpoints, the STATE_GLOBAL_* codes, onReturnCheck and
 * checkState from BaseClient. None of its methods return anything, so the Handler passed to each
 * call is the only channel for results.
 */
public class WaybillClient extends BaseClient {
    /**
     * Uses the runtime class name rather than a literal, so a subclass logs under its own name.
     */
    private String TAG = this.getClass().getName();
    /**
     * mConditionFinding belongs to conditionFind alone. mGetWaybilling is shared by getWaybill and
     * queryWaybill, so it reflects whichever of their callbacks ran last.
     */
    private boolean mConditionFinding = false, mGetWaybilling = false;
    /**
     * Public int codes in the 0xF0xx range that callers can compare against Message.what, next to
     * the inherited STATE_GLOBAL_* values. Each has a distinct value, so a switch on what can tell
     * them apart.
     */
    public static final int STATE_EVALUATE_NOCARGO = 0xF006;
    public static final int STATE_EVALUATE_NODRIVER = 0xF007;
    public static final int STATE_GRAB_GRABED = 0xF008;
    public static final int STATE_EVALUATE_NOCOMMENT = 0xF009;
    public static final int STATE_EVALUATE_COMMENTED = 0xF00A;
    public static final int STATE_GRAB_ERROR = 0xF00F;
    public static final int STATE_SELECTDRIVER_ERROR = 0xF010;
    public static final int STATE_FINISH_ERROR = 0xF011;

    /**
     * Publishes a new waybill built from entity. getDate(), getBeginAddress() and getEndAddress()
     * must be non-null, because they are dereferenced while the map is built, before any request
     * goes out. On success the server's id and state are written back into the same entity, which
     * is then sent as obj.
     */
    public void release(final Waybill entity, final Handler handler) {
        Map<String, String> params = new HashMap<>();
        // The load time travels as epoch milliseconds in text form. For example, a Date one second
        // after the epoch is sent as "1000".
        params.put("loadtime", String.valueOf(entity.getDate().getDate().getTime()));
        params.put("bcode", String.valueOf(entity.getBeginAddress().getCode()));
        params.put("bcity", entity.getBeginAddress().getCity());
        params.put("blon", String.valueOf(entity.getBeginAddress().getLongitude()));
        params.put("blat", String.valueOf(entity.getBeginAddress().getLatitude()));
        params.put("bname", entity.getBeginAddress().getName());
        params.put("ecode", String.valueOf(entity.getEndAddress().getCode()));
        params.put("ecity", entity.getEndAddress().getCity());
        params.put("elon", String.valueOf(entity.getEndAddress().getLongitude()));
        params.put("elat", String.valueOf(entity.getEndAddress().getLatitude()));
        params.put("ename", entity.getEndAddress().getName());
        params.put("type", String.valueOf(entity.getCargoTypeId()));
        // The unit, amount, vehicle, length and freight values are stringified as they stand, with
        // no range check here.
        params.put("mode", String.valueOf(entity.getUnit()));
        params.put("count", String.valueOf(entity.getAmount()));
        params.put("vtype", String.valueOf(entity.getVehicleTypeId()));
        params.put("vlength", String.valueOf(entity.getLengthTypeId()));
        params.put("money", String.valueOf(entity.getFreight()));
        // HashMap accepts a null value, so a missing remark is still put into the map under the
        // key "remark".
        params.put("remark", entity.getRemark());
        mHttpClient.post(URL_WAYBILL_RELEASE, params, onReturnCheck(new OnReturnListener() {
            @Override
            public void onFailure(int state, String msg, String ext) {
                Log.d(TAG, "onFailure: " + msg);
                // Builds a message only when checkState returns false. Otherwise this path sends
                // the handler nothing, and obj carries just the server text, not the entity.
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
                    // fastjson's getIntValue yields 0 when the key is absent, so a reply without
                    // "id" leaves the entity with id 0 instead of throwing.
                    entity.setId(data.getIntValue("id"));
                    entity.setState(data.getIntValue("state"));
                    Message message = Message.obtain();
                    message.what = STATE_GLOBAL_SUCCEED;
                    message.obj = entity;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // Routes the exception through the normal failure path, so checkState sees it
                    // as well. The message text may be null if the exception has none.
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Cancels by sending only the waybill id. Unlike the other actions, the success message
     * carries no obj, so the handler must read the new state from its own reference to entity.
     */
    public void cancel(final Waybill entity, final Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(entity.getId()));
        mHttpClient.post(URL_WAYBILL_CANCEL, params, onReturnCheck(new OnReturnListener() {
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
                // This onSucceed has no try block, so any exception thrown while reading the reply
                // is not turned into STATE_GLOBAL_DATA.
                entity.setState(data.getIntValue("state"));
                handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
            }
        }));
    }

    /**
     * Posts the waybill id as "wid" together with the caller's oid, passed through unchanged. On
     * success it stores the returned state on entity and sends entity back as obj.
     */
    public void selectDriver(final Waybill entity, int oid, final Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("wid", String.valueOf(entity.getId()));
        params.put("oid", String.valueOf(oid));
        mHttpClient.post(URL_WAYBILL_SELECTDRIVER, params, onReturnCheck(new OnReturnListener() {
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
                    // Only the state is taken from the reply. Every other field of entity keeps
                    // the value it had before the call.
                    entity.setState(data.getIntValue("state"));
                    Message message = Message.obtain();
                    message.what = STATE_GLOBAL_SUCCEED;
                    message.obj = entity;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Sends only the waybill id. The reply's state replaces entity's state before entity is handed
     * back on success, following the same pattern as selectDriver.
     */
    public void finish(final Waybill entity, final Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(entity.getId()));
        mHttpClient.post(URL_WAYBILL_FINISH, params, onReturnCheck(new OnReturnListener() {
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
                    entity.setState(data.getIntValue("state"));
                    Message message = Message.obtain();
                    message.what = STATE_GLOBAL_SUCCEED;
                    message.obj = entity;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * The grade is sent exactly as given, with no bounds check on this side. Any validation of the
     * grade is left to the server.
     */
    public void evaluate(final Waybill entity, int grade, final Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(entity.getId()));
        params.put("grade", String.valueOf(grade));
        mHttpClient.post(URL_WAYBILL_EVALUATE, params, onReturnCheck(new OnReturnListener() {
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
                    entity.setState(data.getIntValue("state"));
                    Message message = Message.obtain();
                    message.what = STATE_GLOBAL_SUCCEED;
                    message.obj = entity;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Sends the waybill id alone. On success the same entity comes back as obj, with the server's
     * state copied into it.
     */
    public void grab(final Waybill entity, final Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(entity.getId()));
        mHttpClient.post(URL_WAYBILL_GRAB, params, onReturnCheck(new OnReturnListener() {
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
                    entity.setState(data.getIntValue("state"));
                    Message message = Message.obtain();
                    message.what = STATE_GLOBAL_SUCCEED;
                    message.obj = entity;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Fetches one page of waybills matching the route and cargo filters. The flag is raised before
     * posting and lowered in both callbacks, so isConditionFinding stays true for the whole time
     * the request is in flight.
     */
    public void conditionFind(int bcode, int ecode, int type, int length, int count, int page, final Handler handler) {
        mConditionFinding = true;
        Map<String, String> params = new HashMap<>();
        params.put("bcode", String.valueOf(bcode));
        params.put("ecode", String.valueOf(ecode));
        params.put("type", String.valueOf(type));
        params.put("length", String.valueOf(length));
        params.put("count", String.valueOf(count));
        params.put("page", String.valueOf(page));
        mHttpClient.post(URL_WAYBILL_CONDITIONFIND, params, onReturnCheck(new OnReturnListener() {
            @Override
            public void onFailure(int state, String msg, String ext) {
                Log.d(TAG, "onFailure: " + msg);
                if (!checkState(state, handler)) {
                    Message message = Message.obtain();
                    message.what = state;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
                // Runs on every failure, including parse errors that onSucceed sends here. In that
                // case the flag is cleared here and then again after the catch, which changes
                // nothing.
                mConditionFinding = false;
            }

            @Override
            public void onSucceed(final JSONObject data) {
                Log.d(TAG, "onSucceed: " + data.toJSONString());
                try {
                    // getJSONArray returns null when "waybills" is absent. array.size() then
                    // throws, and the catch turns the whole page into a STATE_GLOBAL_DATA failure.
                    final JSONArray array = data.getJSONArray("waybills");
                    final List<Waybill> waybills = new ArrayList<>();
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject subData = array.getJSONObject(i);
                        // The shipper's id, phone, picture, verified name and guarantee status
                        // come from flat fields on the same row object as the waybill itself.
                        ShipperEntity shipper = new ShipperEntity();
                        shipper.setId(subData.getIntValue("sid"));
                        shipper.setPhone(subData.getString("phone"));
                        shipper.setHeadpic(subData.getString("headpic"));
                        shipper.setVerifyName(subData.getString("verifyname"));
                        shipper.setGuaranteeStatus(subData.getIntValue("guaranteeStatus"));
                        // loadtime is converted by fastjson's getDate and wrapped in a
                        // DateBuilder. refresh() is called before the result is stored on the
                        // waybill.
                        DateBuilder date = new DateBuilder().setDate(subData.getDate("loadtime")).refresh();
                        // Begin and end addresses use the prefixes b and e on the same five keys:
                        // code, city, lon, lat and name.
                        AddressInfo bAddr = new AddressInfo().setCode(subData.getIntValue("bcode")).setCity(subData.getString("bcity")).setLongitude(subData.getDouble("blon")).setLatitude(subData.getDouble("blat")).setName(subData.getString("bname"));
                        AddressInfo eAddr = new AddressInfo().setCode(subData.getIntValue("ecode")).setCity(subData.getString("ecity")).setLongitude(subData.getDouble("elon")).setLatitude(subData.getDouble("elat")).setName(subData.getString("ename"));
                        // Builds the whole Waybill in one chain, which relies on each setter
                        // returning the Waybill. owner_ids is kept as the raw string the server
                        // sent.
                        Waybill entity = new Waybill().setId(subData.getIntValue("id")).setCode(subData.getString("code")).setUser(shipper).setDate(date).setBeginAddress(bAddr).setEndAddress(eAddr).setCargoTypeId(subData.getIntValue("ctype")).setUnit(subData.getIntValue("cmode")).setAmount(subData.getDoubleValue("ccount")).setVehicleTypeId(subData.getIntValue("vtype")).setLengthTypeId(subData.getIntValue("vlength")).setFreight(subData.getDoubleValue("money")).setRemark(subData.getString("remark")).setGrabberIds(subData.getString("owner_ids")).setState(subData.getIntValue("state"));
                        waybills.add(entity);
                    }
                    Message message = Message.obtain();
                    message.what = STATE_GLOBAL_SUCCEED;
                    // arg1 is 1 when the server marks this as the last page and 0 otherwise.
                    // getBoolean returns a boxed Boolean, so a missing "end" fails to unbox, and
                    // the page becomes a STATE_GLOBAL_DATA failure.
                    message.arg1 = data.getBoolean("end") ? 1 : 0;
                    message.obj = waybills;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
                mConditionFinding = false;
            }
        }));
    }

    /**
     * Lets a caller check whether a conditionFind request is still waiting for its callback.
     */
    public boolean isConditionFinding() {
        return mConditionFinding;
    }

    /**
     * Fetches one page of waybills near the given coordinates and parses rows the same way
     * conditionFind does. It has no busy flag, so overlapping calls cannot be detected through
     * this class.
     */
    public void locationFind(double lon, double lat, int count, int page, final Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("lon", String.valueOf(lon));
        params.put("lat", String.valueOf(lat));
        params.put("count", String.valueOf(count));
        params.put("page", String.valueOf(page));
        mHttpClient.post(URL_WAYBILL_LOCATIONFIND, params, onReturnCheck(new OnReturnListener() {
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
                        ShipperEntity shipper = new ShipperEntity();
                        shipper.setId(subData.getIntValue("sid"));
                        shipper.setPhone(subData.getString("phone"));
                        shipper.setHeadpic(subData.getString("headpic"));
                        shipper.setVerifyName(subData.getString("verifyname"));
                        shipper.setGuaranteeStatus(subData.getIntValue("guaranteeStatus"));
                        DateBuilder date = new DateBuilder().setDate(subData.getDate("loadtime")).refresh();
                        AddressInfo bAddr = new AddressInfo().setCode(subData.getIntValue("bcode")).setCity(subData.getString("bcity")).setLongitude(subData.getDouble("blon")).setLatitude(subData.getDouble("blat")).setName(subData.getString("bname"));
                        AddressInfo eAddr = new AddressInfo().setCode(subData.getIntValue("ecode")).setCity(subData.getString("ecity")).setLongitude(subData.getDouble("elon")).setLatitude(subData.getDouble("elat")).setName(subData.getString("ename"));
                        Waybill entity = new Waybill().setId(subData.getIntValue("id")).setCode(subData.getString("code")).setUser(shipper).setDate(date).setBeginAddress(bAddr).setEndAddress(eAddr).setCargoTypeId(subData.getIntValue("ctype")).setUnit(subData.getIntValue("cmode")).setAmount(subData.getDoubleValue("ccount")).setVehicleTypeId(subData.getIntValue("vtype")).setLengthTypeId(subData.getIntValue("vlength")).setFreight(subData.getDoubleValue("money")).setRemark(subData.getString("remark")).setGrabberIds(subData.getString("owner_ids")).setState(subData.getIntValue("state"));
                        waybills.add(entity);
                    }
                    Message message = Message.obtain();
                    message.what = STATE_GLOBAL_SUCCEED;
                    // As in conditionFind, arg1 set to 1 marks the last page, and a missing "end"
                    // key ends in a STATE_GLOBAL_DATA failure.
                    message.arg1 = data.getBoolean("end") ? 1 : 0;
                    message.obj = waybills;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Fetches one page of waybills filtered by type. Each row also gets a driver built from the
     * owner_* fields, while grabber ids are not set on these rows.
     */
    public void getWaybill(int type, int count, int page, final Handler handler) {
        mGetWaybilling = true;
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("count", String.valueOf(count));
        params.put("page", String.valueOf(page));
        mHttpClient.post(URL_WAYBILL_GETWAYBILL, params, onReturnCheck(new OnReturnListener() {
            @Override
            public void onFailure(int state, String msg, String ext) {
                Log.d(TAG, "onFailure: " + msg);
                if (!checkState(state, handler)) {
                    Message message = Message.obtain();
                    message.what = state;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
                mGetWaybilling = false;
            }

            @Override
            public void onSucceed(final JSONObject data) {
                Log.d(TAG, "onSucceed: " + data.toJSONString());
                try {
                    final JSONArray array = data.getJSONArray("waybills");
                    final List<Waybill> waybills = new ArrayList<>();
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject subData = array.getJSONObject(i);
                        ShipperEntity shipper = new ShipperEntity();
                        shipper.setId(subData.getIntValue("sid"));
                        shipper.setPhone(subData.getString("phone"));
                        shipper.setHeadpic(subData.getString("headpic"));
                        shipper.setVerifyName(subData.getString("verifyname"));
                        shipper.setGuaranteeStatus(subData.getIntValue("guaranteeStatus"));
                        DateBuilder date = new DateBuilder().setDate(subData.getDate("loadtime")).refresh();
                        AddressInfo bAddr = new AddressInfo().setCode(subData.getIntValue("bcode")).setCity(subData.getString("bcity")).setLongitude(subData.getDouble("blon")).setLatitude(subData.getDouble("blat")).setName(subData.getString("bname"));
                        AddressInfo eAddr = new AddressInfo().setCode(subData.getIntValue("ecode")).setCity(subData.getString("ecity")).setLongitude(subData.getDouble("elon")).setLatitude(subData.getDouble("elat")).setName(subData.getString("ename"));
                        // The driver is a MatchState filled from the owner_id, owner_phone,
                        // owner_name and owner_headpic fields. A row with no driver still gets
                        // one, with id 0 and null strings.
                        MatchState driver = new MatchState();
                        driver.setId(subData.getIntValue("owner_id"));
                        driver.setPhone(subData.getString("owner_phone"));
                        // Reads the driver's name from "owner_name". queryWaybill reads the same
                        // detail from "owner_verifyname".
                        driver.setVerifyName(subData.getString("owner_name"));
                        driver.setHeadpic(subData.getString("owner_headpic"));
                        // The amount is read with getDouble, which gives null rather than 0 for a
                        // missing key. The other parsers here use getDoubleValue.
                        Waybill entity = new Waybill().setId(subData.getIntValue("id")).setCode(subData.getString("code")).setUser(shipper).setDate(date).setBeginAddress(bAddr).setEndAddress(eAddr).setCargoTypeId(subData.getIntValue("ctype")).setUnit(subData.getIntValue("cmode")).setAmount(subData.getDouble("ccount")).setVehicleTypeId(subData.getIntValue("vtype")).setLengthTypeId(subData.getIntValue("vlength")).setFreight(subData.getDoubleValue("money")).setRemark(subData.getString("remark")).setDriver(driver).setState(subData.getIntValue("state"));
                        waybills.add(entity);
                    }
                    Message message = Message.obtain();
                    message.what = STATE_GLOBAL_SUCCEED;
                    message.arg1 = data.getBoolean("end") ? 1 : 0;
                    message.obj = waybills;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
                // Clears the shared flag after both success and parse failure. This also clears it
                // while a queryWaybill started earlier may still be running.
                mGetWaybilling = false;
            }
        }));
    }

    /**
     * Reports whether a getWaybill or queryWaybill request is outstanding. Because both share one
     * flag, it turns false as soon as either of them completes.
     */
    public boolean isGetWaybilling() {
        return mGetWaybilling;
    }

    /**
     * Loads a single waybill by id. Every field is read from the top level of the reply rather
     * than from an array, and the driver and the comment list are attached as well.
     */
    public void queryWaybill(int wid, final Handler handler) {
        mGetWaybilling = true;
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(wid));
        mHttpClient.post(URL_WAYBILL_QUERYWAYBILL, params, onReturnCheck(new OnReturnListener() {
            @Override
            public void onFailure(int state, String msg, String ext) {
                Log.d(TAG, "onFailure: " + msg);
                if (!checkState(state, handler)) {
                    Message message = Message.obtain();
                    message.what = state;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
                mGetWaybilling = false;
            }

            @Override
            public void onSucceed(final JSONObject data) {
                Log.d(TAG, "onSucceed: " + data.toJSONString());
                try {
                    ShipperEntity shipper = new ShipperEntity();
                    shipper.setId(data.getIntValue("sid"));
                    shipper.setPhone(data.getString("phone"));
                    shipper.setHeadpic(data.getString("headpic"));
                    shipper.setVerifyName(data.getString("verifyname"));
                    shipper.setGuaranteeStatus(data.getIntValue("guaranteeStatus"));
                    DateBuilder date = new DateBuilder().setDate(data.getDate("loadtime")).refresh();
                    AddressInfo bAddr = new AddressInfo().setCode(data.getIntValue("bcode")).setCity(data.getString("bcity")).setLongitude(data.getDouble("blon")).setLatitude(data.getDouble("blat")).setName(data.getString("bname"));
                    AddressInfo eAddr = new AddressInfo().setCode(data.getIntValue("ecode")).setCity(data.getString("ecity")).setLongitude(data.getDouble("elon")).setLatitude(data.getDouble("elat")).setName(data.getString("ename"));
                    MatchState driver = new MatchState();
                    driver.setId(data.getIntValue("owner_id"));
                    driver.setPhone(data.getString("owner_phone"));
                    // The driver's name key here is "owner_verifyname", not the "owner_name" used
                    // in getWaybill.
                    driver.setVerifyName(data.getString("owner_verifyname"));
                    driver.setHeadpic(data.getString("owner_headpic"));
                    // getString renders the "comments" value back to JSON text. parseArray then
                    // binds each element to Waybill.Comment by field name.
                    final List<Waybill.Comment> comments = JSONArray.parseArray(data.getString("comments"), Waybill.Comment.class);
                    // Unlike the list parsers, this chain sets grabber ids, the driver and the
                    // comments together on one Waybill.
                    Waybill entity = new Waybill().setId(data.getIntValue("id")).setCode(data.getString("code")).setUser(shipper).setDate(date).setBeginAddress(bAddr).setEndAddress(eAddr).setCargoTypeId(data.getIntValue("ctype")).setUnit(data.getIntValue("cmode")).setAmount(data.getDoubleValue("ccount")).setVehicleTypeId(data.getIntValue("vtype")).setLengthTypeId(data.getIntValue("vlength")).setFreight(data.getDoubleValue("money")).setRemark(data.getString("remark")).setGrabberIds(data.getString("owner_ids")).setDriver(driver).setComments(comments).setState(data.getIntValue("state"));
                    Message message = Message.obtain();
                    message.what = STATE_GLOBAL_SUCCEED;
                    // obj is a single Waybill rather than a List, and arg1 is left unset because
                    // there is no paging.
                    message.obj = entity;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
                mGetWaybilling = false;
            }
        }));
    }
}
