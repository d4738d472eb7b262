/*
 * Wraps the user, location, route, verification, search and fund-account server requests for one
 * session around a shared User entity. Each public method builds a parameter map and sends it
 * through mHttpClient with post or upload, passing a listener wrapped by onReturnCheck. Results go
 * back to the caller's Handler as Messages. A failure whose code checkState does not take carries
 * the code in what and the text in obj. Success sends STATE_GLOBAL_SUCCEED, sometimes with a
 * payload in obj and an end-of-list flag in arg1. Successful replies are written into mUserEntity,
 * so later calls and screens read the newest login, route, plan, verification and balance state.
 */
package com.Valrerel.Carry_O.Client;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.Valrerel.Carry_O.Expand.ApplicationEx;
import com.Valrerel.Carry_O.dao.GeocodeDao;
import com.Valrerel.Carry_O.model.DateBuilder;
import com.Valrerel.Carry_O.model.PayDetail;
import com.Valrerel.Carry_O.model.MatchState;
import com.Valrerel.Carry_O.model.PayRecord;
import com.Valrerel.Carry_O.model.AddressInfo;
import com.Valrerel.Carry_O.model.ShipperEntity;
import com.Valrerel.Carry_O.model.User;
import com.Valrerel.Carry_O.model.Vehicle;
import com.Valrerel.Carry_O.cache.AppInfoUtil;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves one User entity for its whole life. Every method that reads or changes
 * session data works on that same object, so two clients built on one User share every update
 * either one makes.
 */
public class UserClient extends BaseClient
{
    /**
     * These are result codes a Handler may see in Message.what. The values repeat across groups.
     * The three NOPHONE codes are equal, the two NOTYPE codes are equal, and the two BIGDATA codes
     * are equal. A handler therefore has to read what in the context of the request it started,
     * not as a code that is unique across the whole class.
     */
    public static final int STATE_SENDSMS_NOPHONE = 0xf000;
    public static final int STATE_SENDSMS_FAILURE = 0xff00;
    public static final int STATE_LOGIN_NOPHONE = 0xf000;
    public static final int STATE_LOGIN_NOTYPE = 0xf001;
    public static final int STATE_LOGIN_NOCARGO = 0xf003;
    public static final int STATE_LOGIN_NODRIVER = 0xf002;
    public static final int STATE_LOGIN_NOCODE = 0xf012;
    public static final int STATE_AUTOLOGIN_NOPHONE = 0xf000;
    public static final int STATE_AUTOLOGIN_NOTYPE = 0xf001;
    public static final int STATE_AUTOLOGIN_NOCARGO = 0xf004;
    public static final int STATE_AUTOLOGIN_NODRIVER = 0xf005;
    /**
     * STATE_CHANGEHEADPIC_BIGDATA and STATE_SUBMITVERIFY_BIGDATA share one value. They match the
     * only two methods here that use upload with files: changeHeadPic and submitVerify.
     */
    public static final int STATE_CHANGEHEADPIC_BIGDATA = 0xff06;
    public static final int STATE_SUBMITVERIFY_BIGDATA = 0xff06;
    public static final int STATE_RELEASNOW_NODATE = 0xff02;
    public static final int STATE_PUSHWAYBILL_NODRIVER = 0xf00b;
    public static final int STATE_WITHDRAW_NOMONEY = 0xf00c;

    /**
     * Pass this as the type argument of sendSMS. It is sent as the text "1" in the "type"
     * parameter.
     */
    public static final int TYPE_SMS_AUTHCODE = 1;


    /**
     * The tag comes from the runtime class, so a subclass of UserClient logs under its own class
     * name rather than this one.
     */
    private String TAG = getClass().getName();
    /**
     * This is the session's user. When it is null, most methods return at once: they send no
     * request and post no Message, so the caller's handler stays silent. autoLogin and logout read
     * the ticket or id from it before sending, so both need a non-null entity. queryShipper,
     * queryOwner, conditionFind and locationFind do not touch it and work without one.
     */
    private User mUserEntity;

    /**
     * These are in-flight markers, read through isSending, isLogining, isAutoLogining,
     * isConditionFinding and isGetVehicleing. Each is set before its request and cleared at the
     * end of both callbacks. Nothing here refuses a second call while a flag is set. A caller that
     * wants one request at a time must check the getter before calling.
     */
    private boolean mSending = false;
    private boolean mLogining = false;
    private boolean mAutoLogining = false;
    private boolean mConditionFinding = false;
    private boolean mGetVehicleing = false;

    /**
     * The constructor keeps the reference it is given, not a copy. Fields set by later callbacks
     * are therefore visible to every other holder of the same User object.
     */
    public UserClient(User entity)
    {
        this.mUserEntity = entity;
    }

    /**
     * Asks the server to send an SMS of the given type to phone. No entity field is read, but a
     * null entity still stops the call before mSending is set, and then the handler gets nothing.
     * On success the reply body is only logged, and the handler receives a bare
     * STATE_GLOBAL_SUCCEED.
     */
    public void sendSMS(int type, String phone, final Handler handler)
    {
        if(this.mUserEntity == null)
            return;

        mSending = true;
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("phone", phone);
        this.mHttpClient.post("https://api.service.example/api/user/sendsms", params, this.onReturnCheck(new OnReturnListener()
        {
            public void onFailure(int code, String strErr, String ext)
            {
                Log.d(TAG, "onFailure: " + code + ", msg: " + strErr);
                // checkState gets the first chance at the code. Only when it returns false does
                // the handler receive a Message with the code in what and the error text in obj.
                // Every failure callback below that has a handler follows the same rule.
                if(!checkState(code, handler))
                {
                    Message msg = Message.obtain();
                    msg.what = code;
                    msg.obj = strErr;
                    handler.sendMessage(msg);
                }
                // This clear runs whether or not checkState took the code, so isSending turns
                // false on every reported failure, not only on the ones the handler sees.
                mSending = false;
            }

            public void onSucceed(JSONObject jo)
            {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
                mSending = false;
            }
        }));
    }

    public boolean isSending()
    {
        return mSending;
    }

    /**
     * Signs in with phone and SMS authcode for the given user type and fills mUserEntity from the
     * reply. The type stored afterwards is the one in the reply, not the argument. For a type 1
     * reply the entity is also cast to MatchState and receives the vehicle id, the release state
     * and the plan state. The addresses, remark and date are loaded only when the matching state
     * is non-zero.
     */
    public void login(int type, String phone, String authcode, final Handler handler)
    {
        if(this.mUserEntity == null)
            return;

        mLogining = true;
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("phone", phone);
        params.put("authcode", authcode);
        this.mHttpClient.post("https://api.service.example/api/user/login", params, this.onReturnCheck(new OnReturnListener()
        {
            public void onFailure(int errCode, String strErr, String ext)
            {
                Log.d(TAG, "onFailure: " + errCode + ", msg: " + strErr);
                if(!checkState(errCode, handler))
                {
                    Message msg = Message.obtain();
                    msg.what = errCode;
                    msg.obj = strErr;
                    handler.sendMessage(msg);
                }
                mLogining = false;
            }

            public void onSucceed(JSONObject jo)
            {
                // the response carries the session ticket, so it is not logged
                Log.d(TAG, "onSucceed");
                // Any exception while reading the reply ends up in the catch below. Examples are a
                // nested object that is absent, so fastjson's getJSONObject yields null and the
                // next call throws, or an entity that is not a MatchState when the reply says type
                // 1. Fields stored before the failing step stay stored, so the entity can be left
                // partly updated.
                try
                {
                    // 统一设置的值
                    mUserEntity.setId(jo.getIntValue("id"));
                    mUserEntity.setPhone(jo.getString("phone"));
                    mUserEntity.setTicket(jo.getString("ticket"));
                    mUserEntity.setHeadpic(jo.getString("headpic"));
                    mUserEntity.setVerifyState(jo.getIntValue("state_verify"));
                    mUserEntity.setVerifyName(jo.getString("verifyname"));
                    mUserEntity.setGrade(jo.getIntValue("grade"));
                    mUserEntity.setSubmitCount(jo.getIntValue("submitcount"));
                    mUserEntity.setFinishCount(jo.getIntValue("finishcount"));
                    // The type from the reply overwrites the local value, and the type 1 branch
                    // just below tests this stored value.
                    mUserEntity.setType(jo.getIntValue("type"));
                    mUserEntity.setState(jo.getIntValue("state"));
                    mUserEntity.setGuaranteeStatus(jo.getIntValue("guaranteeStatus"));
                    // 车主专属设置的值
                    if(mUserEntity.getType() == 1)
                    {
                        // This reply gives only the vehicle id, so the Vehicle holds nothing else.
                        // Licence, picture, type, length and weight are filled only by queryOwner
                        // and the search methods.
                        Vehicle vehicle = new Vehicle().setId(jo.getIntValue("vehicleid"));
                        ((MatchState) mUserEntity).setVehicle(vehicle);
                        ((MatchState) mUserEntity).setReleaseState(jo.getIntValue("state_release"));
                        // A release state of 0 overwrites only the state. Release addresses and
                        // the remark from an earlier reply stay in the entity, so readers should
                        // test the state before trusting them.
                        if(((MatchState) mUserEntity).getReleaseState() != 0)
                        {
                            // release_begin is looked up again for each field. If it is absent,
                            // the first getIntValue throws and the whole login reply is reported
                            // as STATE_GLOBAL_DATA.
                            AddressInfo bAddr = new AddressInfo()
                                    .setCode(jo.getJSONObject("release_begin").getIntValue("code"))
                                    .setCity(jo.getJSONObject("release_begin").getString("city"))
                                    .setLongitude(jo.getJSONObject("release_begin").getFloat("lon"))
                                    .setLatitude(jo.getJSONObject("release_begin").getFloat("lat"))
                                    .setName(jo.getJSONObject("release_begin").getString("name"));
                            // The end point gets only code and city. Its longitude, latitude and
                            // name are never set from this reply.
                            AddressInfo eAddr = new AddressInfo()
                                    .setCode(jo.getJSONObject("release_end").getIntValue("code"))
                                    .setCity(jo.getJSONObject("release_end").getString("city"));
                            ((MatchState) mUserEntity).setVehicle(vehicle).setReleaseBegin(bAddr).setReleaseEnd(eAddr)
                                    .setReleaseRemark(jo.getString("release_remark"));
                        }
                        ((MatchState) mUserEntity).setPlanState(jo.getIntValue("state_plan"));
                        // The plan follows the same rule: a non-zero plan state requires
                        // plan_date, plan_begin and plan_end in the reply. A zero state leaves the
                        // earlier plan values in place.
                        if(((MatchState) mUserEntity).getPlanState() != 0)
                        {
                            // plan_date is parsed by fastjson's getDate and wrapped in a
                            // DateBuilder. refresh is called before the date is stored on the
                            // entity.
                            DateBuilder date = new DateBuilder()
                                    .setDate(jo.getDate("plan_date")).refresh();
                            AddressInfo bAddr = new AddressInfo()
                                    .setCode(jo.getJSONObject("plan_begin").getIntValue("code"))
                                    .setCity(jo.getJSONObject("plan_begin").getString("city"))
                                    .setLongitude(jo.getJSONObject("plan_begin").getFloat("lon"))
                                    .setLatitude(jo.getJSONObject("plan_begin").getFloat("lat"))
                                    .setName(jo.getJSONObject("plan_begin").getString("name"));
                            AddressInfo eAddr = new AddressInfo()
                                    .setCode(jo.getJSONObject("plan_end").getIntValue("code"))
                                    .setCity(jo.getJSONObject("plan_end").getString("city"));
                            ((MatchState) mUserEntity).setPlanDate(date).setPlanBegin(bAddr).setPlanEnd(eAddr)
                                    .setPlanRemark(jo.getString("plan_remark"));
                        }
                    }
                    // Success is posted only after every field has been stored, so a handler
                    // reacting to it reads a complete entity.
                    handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
                }
                catch(Exception e)
                {
                    // The exception goes through this listener's own onFailure. The handler then
                    // sees STATE_GLOBAL_DATA with the exception message, unless checkState takes
                    // it, and mLogining is cleared there as well.
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
                // This runs after both the try and the catch. When the catch ran, it repeats the
                // clear already done inside onFailure, which changes nothing.
                mLogining = false;
            }
        }));
    }

    /**
     * Returns true from the start of login until either callback finishes.
     */
    public boolean isLogining()
    {
        return mLogining;
    }

    /**
     * Restores a session from the cached ticket instead of an SMS code. mUserEntity must be
     * non-null, since getTicket is read before the request is built. The reply is parsed exactly
     * as in login, and mAutoLogining follows the same set-and-clear rule as mLogining.
     */
    public void autoLogin(int type, String phone, final Handler handler)
    {
        mAutoLogining = true;
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("phone", phone);
        params.put("ticket", this.mUserEntity.getTicket());             // the cached session; cookies do not outlive the process
        this.mHttpClient.post("https://api.service.example/api/user/autologin", params, this.onReturnCheck(new OnReturnListener()
        {
            public void onFailure(int errCode, String strErr, String ext)
            {
                Log.d(TAG, "onFailure: " + errCode + ", msg: " + strErr);
                if(!checkState(errCode, handler))
                {
                    Message msg = Message.obtain();
                    msg.what = errCode;
                    msg.obj = strErr;
                    handler.sendMessage(msg);
                }
                mAutoLogining = false;
            }

            public void onSucceed(JSONObject jo)
            {
                // the response carries the session ticket, so it is not logged
                Log.d(TAG, "onSucceed");
                // The reply keys, the type 1 branch and the failure handling match login field for
                // field. A change to one parser has to be repeated in login and myselfInfo, or the
                // three ways of loading a session will disagree.
                try
                {
                    // 统一设置的值
                    mUserEntity.setId(jo.getIntValue("id"));
                    mUserEntity.setPhone(jo.getString("phone"));
                    // The ticket in the reply replaces the one just sent, so the next autoLogin
                    // sends the newest value.
                    mUserEntity.setTicket(jo.getString("ticket"));
                    mUserEntity.setHeadpic(jo.getString("headpic"));
                    mUserEntity.setVerifyState(jo.getIntValue("state_verify"));
                    mUserEntity.setVerifyName(jo.getString("verifyname"));
                    mUserEntity.setGrade(jo.getIntValue("grade"));
                    mUserEntity.setSubmitCount(jo.getIntValue("submitcount"));
                    mUserEntity.setFinishCount(jo.getIntValue("finishcount"));
                    mUserEntity.setType(jo.getIntValue("type"));
                    mUserEntity.setState(jo.getIntValue("state"));
                    mUserEntity.setGuaranteeStatus(jo.getIntValue("guaranteeStatus"));
                    // 车主专属设置的值
                    if(mUserEntity.getType() == 1)
                    {
                        Vehicle vehicle = new Vehicle().setId(jo.getIntValue("vehicleid"));
                        ((MatchState) mUserEntity).setVehicle(vehicle);
                        ((MatchState) mUserEntity).setReleaseState(jo.getIntValue("state_release"));
                        // As in login, a zero release state keeps the earlier addresses, and a
                        // non-zero one requires release_begin and release_end in the reply.
                        if(((MatchState) mUserEntity).getReleaseState() != 0)
                        {
                            AddressInfo bAddr = new AddressInfo()
                                    .setCode(jo.getJSONObject("release_begin").getIntValue("code"))
                                    .setCity(jo.getJSONObject("release_begin").getString("city"))
                                    .setLongitude(jo.getJSONObject("release_begin").getFloat("lon"))
                                    .setLatitude(jo.getJSONObject("release_begin").getFloat("lat"))
                                    .setName(jo.getJSONObject("release_begin").getString("name"));
                            AddressInfo eAddr = new AddressInfo()
                                    .setCode(jo.getJSONObject("release_end").getIntValue("code"))
                                    .setCity(jo.getJSONObject("release_end").getString("city"));
                            ((MatchState) mUserEntity).setVehicle(vehicle).setReleaseBegin(bAddr).setReleaseEnd(eAddr)
                                    .setReleaseRemark(jo.getString("release_remark"));
                        }
                        ((MatchState) mUserEntity).setPlanState(jo.getIntValue("state_plan"));
                        // A non-zero plan state requires plan_date, plan_begin and plan_end. If
                        // any is missing, the reply is reported as STATE_GLOBAL_DATA after the
                        // earlier fields were already stored.
                        if(((MatchState) mUserEntity).getPlanState() != 0)
                        {
                            DateBuilder date = new DateBuilder()
                                    .setDate(jo.getDate("plan_date")).refresh();
                            AddressInfo bAddr = new AddressInfo()
                                    .setCode(jo.getJSONObject("plan_begin").getIntValue("code"))
                                    .setCity(jo.getJSONObject("plan_begin").getString("city"))
                                    .setLongitude(jo.getJSONObject("plan_begin").getFloat("lon"))
                                    .setLatitude(jo.getJSONObject("plan_begin").getFloat("lat"))
                                    .setName(jo.getJSONObject("plan_begin").getString("name"));
                            AddressInfo eAddr = new AddressInfo()
                                    .setCode(jo.getJSONObject("plan_end").getIntValue("code"))
                                    .setCity(jo.getJSONObject("plan_end").getString("city"));
                            ((MatchState) mUserEntity).setPlanDate(date).setPlanBegin(bAddr).setPlanEnd(eAddr)
                                    .setPlanRemark(jo.getString("plan_remark"));
                        }
                    }
                    handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
                }
                catch(Exception e)
                {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
                // Cleared after both the success path and the catch path, so isAutoLogining falls
                // back to false once the reply is handled.
                mAutoLogining = false;
            }
        }));
    }

    public boolean isAutoLogining()
    {
        return mAutoLogining;
    }

    /**
     * Reports the device and app to the server: brand, model and system version joined into one
     * string, the app version name, and the JPush registration id. No handler is involved. Both
     * callbacks only log, so the caller never learns the outcome.
     */
    public void submitDevice()
    {
        if(this.mUserEntity == null)
            return;

        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(DRVICE_TYPE_ANDROID));
        // The three parts are joined with underscores. Brand "B", model "M" and system "10" give
        // "B_M_10".
        params.put("device", AppInfoUtil.getDeviceBrand() + "_" + AppInfoUtil.getDeviceModel() + "_"
                + AppInfoUtil.getSystemVersion());
        params.put("version", AppInfoUtil.getVersionName(ApplicationEx.getAppContext()));
        // The id is read at call time, so the server receives whatever JPush holds at the moment
        // submitDevice runs.
        params.put("clientkey", JPushInterface
                .getRegistrationID(ApplicationEx.getAppContext()));
        this.mHttpClient.post("https://api.service.example/api/user/submitdevice", params, this.onReturnCheck(new OnReturnListener()
        {
            public void onFailure(int errCode, String strErr, String ext)
            {
                Log.d(TAG, "onFailure: " + errCode + ", msg: " + strErr);
            }

            public void onSucceed(JSONObject jo)
            {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
            }
        }));
    }

    /**
     * Uploads one Baidu location fix: a mode label, coordinates, the address text and, when it can
     * be resolved, the app's own geocode for the city. Like submitDevice it only logs the reply
     * and has no handler.
     */
    public void submitLocation(BDLocation bdl)
    {
        if(this.mUserEntity == null)
            return;

        Map<String, String> params = new HashMap<>();
        // Maps the fix type to a mode label. Any location type not listed, such as a failed fix,
        // leaves "mode" out of the map entirely.
        switch(bdl.getLocType())
        {
            case BDLocation.TypeGpsLocation:
                params.put("mode", "GPS");
                break;
            case BDLocation.TypeNetWorkLocation:
                // For network fixes, subtype "cl" and any unrecognised subtype both become "NET",
                // and "wf" becomes "WiFi".
                switch(bdl.getNetworkLocationType())
                {
                    case "cl":
                        params.put("mode", "NET");
                        break;
                    case "wf":
                        params.put("mode", "WiFi");
                        break;
                    default:
                        params.put("mode", "NET");
                        break;
                }
                break;
            case BDLocation.TypeCacheLocation:
                params.put("mode", "Cache");
                break;
            case BDLocation.TypeOffLineLocation:
                params.put("mode", "Offine");
                break;
        }
        // Coordinates are sent as Double.toString text, so 116.4 becomes "116.4".
        params.put("lon", String.valueOf(bdl.getLongitude()));
        params.put("lat", String.valueOf(bdl.getLatitude()));
        params.put("addr", bdl.getAddrStr());
        // Without a city code, or with one the geocode table lacks, no geocode is sent.
        AddressInfo region = bdl.getCityCode() == null ? null
                : GeocodeDao.getInstance().getByBdId(Integer.parseInt(bdl.getCityCode()));
        // The geocode sent is the code of the AddressInfo that GeocodeDao maps to Baidu's city
        // code, not Baidu's code itself. A Baidu code "131" is looked up with getByBdId(131), and
        // that row's getCode is sent. A city code that is not numeric makes Integer.parseInt throw
        // before anything is posted, and the exception reaches the caller.
        params.put("geocode", region == null ? null : String.valueOf(region.getCode()));
        this.mHttpClient.post("https://api.service.example/api/user/submitlocation", params, this.onReturnCheck(new OnReturnListener()
        {
            public void onFailure(int errCode, String strErr, String ext)
            {
                Log.d(TAG, "onFailure: " + errCode + ", msg: " + strErr);
            }

            public void onSucceed(JSONObject jo)
            {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
            }
        }));
    }

    /**
     * Uploads the file as the "image" part through upload rather than post. On success the
     * entity's headpic becomes the value the server returns, not the local file path.
     */
    public void changeHeadPic(File headpic, final Handler handler)
    {
        if(this.mUserEntity == null)
            return;

        // The map has Object values because upload carries a File here, and a mix of files and
        // plain values in submitVerify.
        Map<String, Object> params = new HashMap<>();
        params.put("image", headpic);
        this.mHttpClient.upload("https://api.service.example/api/user/changeheadpic", params, this.onReturnCheck(new OnReturnListener()
        {
            public void onFailure(int errCode, String strErr, String ext)
            {
                Log.d(TAG, "onFailure: " + errCode + ", msg: " + strErr);
                if(!checkState(errCode, handler))
                {
                    Message msg = Message.obtain();
                    msg.what = errCode;
                    msg.obj = strErr;
                    handler.sendMessage(msg);
                }
            }

            public void onSucceed(JSONObject jo)
            {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                try
                {
                    // If the reply lacks "headpic", getString yields null and that null is stored;
                    // the handler still receives STATE_GLOBAL_SUCCEED.
                    mUserEntity.setHeadpic(jo.getString("headpic"));
                    handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
                }
                catch(Exception e)
                {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Reloads the whole entity from the server with a null parameter map. The reply is parsed
     * exactly as in login and autoLogin. No in-flight flag is kept, so nothing marks overlapping
     * calls.
     */
    public void myselfInfo(final Handler handler)
    {
        if(this.mUserEntity == null)
            return;

        this.mHttpClient.post("https://api.service.example/api/user/myselfinfo", null, this.onReturnCheck(new OnReturnListener()
        {
            public void onFailure(int errCode, String strErr, String ext)
            {
                Log.d(TAG, "onFailure: " + errCode + ", msg: " + strErr);
                if(!checkState(errCode, handler))
                {
                    Message msg = Message.obtain();
                    msg.what = errCode;
                    msg.obj = strErr;
                    handler.sendMessage(msg);
                }
            }

            public void onSucceed(JSONObject jo)
            {
                // the response carries the session ticket, so it is not logged
                Log.d(TAG, "onSucceed");
                // Keep this parser in step with login and autoLogin; all three fill the same
                // entity fields from the same keys.
                try
                {
                    // 统一设置的值
                    mUserEntity.setId(jo.getIntValue("id"));
                    mUserEntity.setPhone(jo.getString("phone"));
                    mUserEntity.setTicket(jo.getString("ticket"));
                    mUserEntity.setHeadpic(jo.getString("headpic"));
                    mUserEntity.setVerifyState(jo.getIntValue("state_verify"));
                    mUserEntity.setVerifyName(jo.getString("verifyname"));
                    mUserEntity.setGrade(jo.getIntValue("grade"));
                    mUserEntity.setSubmitCount(jo.getIntValue("submitcount"));
                    mUserEntity.setFinishCount(jo.getIntValue("finishcount"));
                    mUserEntity.setType(jo.getIntValue("type"));
                    mUserEntity.setState(jo.getIntValue("state"));
                    mUserEntity.setGuaranteeStatus(jo.getIntValue("guaranteeStatus"));
                    // 车主专属设置的值
                    if(mUserEntity.getType() == 1)
                    {
                        Vehicle vehicle = new Vehicle().setId(jo.getIntValue("vehicleid"));
                        ((MatchState) mUserEntity).setVehicle(vehicle);
                        ((MatchState) mUserEntity).setReleaseState(jo.getIntValue("state_release"));
                        if(((MatchState) mUserEntity).getReleaseState() != 0)
                        {
                            AddressInfo bAddr = new AddressInfo()
                                    .setCode(jo.getJSONObject("release_begin").getIntValue("code"))
                                    .setCity(jo.getJSONObject("release_begin").getString("city"))
                                    .setLongitude(jo.getJSONObject("release_begin").getFloat("lon"))
                                    .setLatitude(jo.getJSONObject("release_begin").getFloat("lat"))
                                    .setName(jo.getJSONObject("release_begin").getString("name"));
                            AddressInfo eAddr = new AddressInfo()
                                    .setCode(jo.getJSONObject("release_end").getIntValue("code"))
                                    .setCity(jo.getJSONObject("release_end").getString("city"));
                            ((MatchState) mUserEntity).setVehicle(vehicle).setReleaseBegin(bAddr).setReleaseEnd(eAddr)
                                    .setReleaseRemark(jo.getString("release_remark"));
                        }
                        ((MatchState) mUserEntity).setPlanState(jo.getIntValue("state_plan"));
                        if(((MatchState) mUserEntity).getPlanState() != 0)
                        {
                            DateBuilder date = new DateBuilder()
                                    .setDate(jo.getDate("plan_date")).refresh();
                            AddressInfo bAddr = new AddressInfo()
                                    .setCode(jo.getJSONObject("plan_begin").getIntValue("code"))
                                    .setCity(jo.getJSONObject("plan_begin").getString("city"))
                                    .setLongitude(jo.getJSONObject("plan_begin").getFloat("lon"))
                                    .setLatitude(jo.getJSONObject("plan_begin").getFloat("lat"))
                                    .setName(jo.getJSONObject("plan_begin").getString("name"));
                            AddressInfo eAddr = new AddressInfo()
                                    .setCode(jo.getJSONObject("plan_end").getIntValue("code"))
                                    .setCity(jo.getJSONObject("plan_end").getString("city"));
                            ((MatchState) mUserEntity).setPlanDate(date).setPlanBegin(bAddr).setPlanEnd(eAddr)
                                    .setPlanRemark(jo.getString("plan_remark"));
                        }
                    }
                    handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
                }
                catch(Exception e)
                {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Reads the verification state and verified name into the entity. The state comes from the key
     * "verifystate", not the "state_verify" that login reads. On success the whole reply
     * JSONObject goes to the handler in obj, so the caller can read further fields without this
     * class parsing them.
     */
    public void queryVerify(final Handler handler)
    {
        if(this.mUserEntity == null)
            return;

        this.mHttpClient.post("https://api.service.example/api/user/queryverify", null, this.onReturnCheck(new OnReturnListener()
        {
            public void onFailure(int errCode, String strErr, String ext)
            {
                Log.d(TAG, "onFailure: " + errCode + ", msg: " + strErr);
                if(!checkState(errCode, handler))
                {
                    Message msg = Message.obtain();
                    msg.what = errCode;
                    msg.obj = strErr;
                    handler.sendMessage(msg);
                }
            }

            public void onSucceed(JSONObject jo)
            {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                try
                {
                    mUserEntity.setVerifyState(jo.getIntValue("verifystate"));
                    mUserEntity.setVerifyName(jo.getString("verifyname"));
                    Message msg = Message.obtain();
                    msg.what = STATE_GLOBAL_SUCCEED;
                    msg.obj = jo;
                    handler.sendMessage(msg);
                }
                catch(Exception e)
                {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Sends identity and vehicle details with three image files in one upload. vtype and length
     * are put in as Integer objects and weight as a Double, not as strings, so mHttpClient's
     * upload decides how they are encoded. On success only the verify state is stored.
     */
    public void submitVerify(String name, String idn, File idpic, String licence, int vtype, final int length,
                             double weight, File drivingpic, File vpic, final Handler handler)
    {
        if(this.mUserEntity == null)
            return;

        Map<String, Object> params = new HashMap<>();
        params.put("verifyname", name);
        params.put("verifynumber", idn);
        params.put("verifypic", idpic);
        params.put("vlicence", licence);
        params.put("vtype", vtype);
        params.put("vlength", length);
        params.put("vweight", weight);
        params.put("vdrivingpic", drivingpic);
        params.put("vpic", vpic);
        this.mHttpClient.upload("https://api.service.example/api/user/submitverify", params, this.onReturnCheck(new OnReturnListener()
        {
            public void onFailure(int errCode, String strErr, String ext)
            {
                Log.d(TAG, "onFailure: " + errCode + ", msg: " + strErr);
                if(!checkState(errCode, handler))
                {
                    Message msg = Message.obtain();
                    msg.what = errCode;
                    msg.obj = strErr;
                    handler.sendMessage(msg);
                }
            }

            public void onSucceed(JSONObject jo)
            {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                try
                {
                    // The reply key here is "state", a third name for the verify state besides
                    // "state_verify" in login and "verifystate" in queryVerify.
                    mUserEntity.setVerifyState(jo.getIntValue("state"));
                    handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
                }
                catch(Exception e)
                {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Fetches another user's public profile by id and hands it to the handler as a new
     * ShipperEntity in obj. mUserEntity is neither read nor changed, so the call works even
     * without a session entity.
     */
    public void queryShipper(int shipperid, final Handler handler)
    {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(shipperid));
        this.mHttpClient.post("https://api.service.example/api/user/queryshipper", params,
                this.onReturnCheck(new OnReturnListener()
        {

            public void onFailure(int errCode, String strErr, String ext)
            {
                Log.d(TAG, "onFailure: " + strErr);
                if(!checkState(errCode, handler))
                {
                    Message msg = Message.obtain();
                    msg.what = errCode;
                    msg.obj = strErr;
                    handler.sendMessage(msg);
                }
            }

            public void onSucceed(JSONObject jo)
            {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                try
                {
                    // The shipper is built from the same keys login uses for the session user,
                    // minus the ticket and the type 1 route fields.
                    ShipperEntity shipper = new ShipperEntity();
                    shipper.setId(jo.getIntValue("id"));
                    shipper.setType(jo.getIntValue("type"));
                    shipper.setPhone(jo.getString("phone"));
                    shipper.setHeadpic(jo.getString("headpic"));
                    shipper.setVerifyState(jo.getIntValue("state_verify"));
                    shipper.setVerifyName(jo.getString("verifyname"));
                    shipper.setGrade(jo.getIntValue("grade"));
                    shipper.setSubmitCount(jo.getIntValue("submitcount"));
                    shipper.setFinishCount(jo.getIntValue("finishcount"));
                    shipper.setState(jo.getIntValue("state"));
                    shipper.setGuaranteeStatus(jo.getIntValue("guaranteeStatus"));
                    Message msg = Message.obtain();
                    msg.what = STATE_GLOBAL_SUCCEED;
                    msg.obj = shipper;
                    handler.sendMessage(msg);

                }
                catch(Exception e)
                {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Fetches one owner's profile, latest position and vehicle, and returns them as a new
     * MatchState in obj, separate from mUserEntity. The type is set to 1 locally instead of being
     * read from the reply.
     */
    public void queryOwner(int ownerId, final Handler handler)
    {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(ownerId));
        this.mHttpClient.post("https://api.service.example/api/user/queryowner", params,
                this.onReturnCheck(new OnReturnListener()
        {
            @Override
            public void onFailure(int errCode, String strErr, String ext)
            {
                Log.d(TAG, "onFailure: " + strErr);
                if(!checkState(errCode, handler))
                {
                    Message msg = Message.obtain();
                    msg.what = errCode;
                    msg.obj = strErr;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onSucceed(JSONObject jo)
            {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                try
                {
                    MatchState ownerState = new MatchState();
                    ownerState.setId(jo.getIntValue("id"));
                    // The type is fixed at 1 rather than taken from the reply, so a handler can
                    // treat the result like the session's own type 1 entity.
                    ownerState.setType(1);
                    ownerState.setPhone(jo.getString("phone"));
                    ownerState.setHeadpic(jo.getString("headpic"));
                    ownerState.setVerifyState(jo.getIntValue("state_verify"));
                    ownerState.setVerifyName(jo.getString("verifyname"));
                    ownerState.setGrade(jo.getIntValue("grade"));
                    ownerState.setSubmitCount(jo.getIntValue("submitcount"));
                    ownerState.setFinishCount(jo.getIntValue("finishcount"));
                    ownerState.setState(jo.getIntValue("state"));
                    ownerState.setGuaranteeStatus(jo.getIntValue("guaranteeStatus"));
                    // now_updatetime, now_geocode, now_lon, now_lat and now_addr describe the
                    // owner's last reported position. They are stored as the update time and
                    // location, separate from any release route.
                    DateBuilder updateTime = new DateBuilder().setDate(jo.getDate("now_updatetime")).refresh();
                    AddressInfo geopoint = new AddressInfo().setCode(jo.getIntValue("now_geocode"))
                            .setLongitude(jo.getFloat("now_lon")).setLatitude(jo.getFloat("now_lat"))
                            .setName(jo.getString("now_addr"));
                    // Vehicle fields come from flat keys with a "v" prefix here, while
                    // conditionFind, locationFind and getVehicle read them from a nested "vehicle"
                    // object.
                    Vehicle vehicle = new Vehicle().setId(jo.getIntValue("vid"))
                            .setLicence(jo.getString("vlicence")).setPic(jo.getString("vpic"))
                            .setType(jo.getIntValue("vtype")).setLength(jo.getIntValue("vlength"))
                            .setWeight(jo.getDoubleValue("vweight"));
                    ownerState.setUpdateTime(updateTime);
                    ownerState.setLocation(geopoint);
                    ownerState.setVehicle(vehicle);
                    Message msg = Message.obtain();
                    msg.what = STATE_GLOBAL_SUCCEED;
                    msg.obj = ownerState;
                    handler.sendMessage(msg);

                }
                catch(Exception e)
                {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Reloads the current release into the entity: its state, begin point and end point. The
     * MatchState casts run inside the try, so an entity of another type is reported as
     * STATE_GLOBAL_DATA.
     */
    public void queryNow(final Handler handler)
    {
        if(this.mUserEntity == null)
            return;

        this.mHttpClient.post("https://api.service.example/api/user/querynow", null, this.onReturnCheck(new OnReturnListener()
        {
            public void onFailure(int errCode, String strErr, String ext)
            {
                Log.d(TAG, "onFailure: " + strErr);
                if(!checkState(errCode, handler))
                {
                    Message msg = Message.obtain();
                    msg.what = errCode;
                    msg.obj = strErr;
                    handler.sendMessage(msg);
                }
            }

            public void onSucceed(JSONObject jo)
            {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                try
                {
                    // This endpoint returns flat keys prefixed with "b" and "e", while login reads
                    // nested release_begin and release_end objects for the same data.
                    AddressInfo bAddr = new AddressInfo()
                            .setCode(jo.getIntValue("bcode"))
                            .setCity(jo.getString("bcity"))
                            .setLongitude(jo.getFloat("blon"))
                            .setLatitude(jo.getFloat("blat"))
                            .setName(jo.getString("bname"));
                    AddressInfo eAddr = new AddressInfo()
                            .setCode(jo.getIntValue("ecode"))
                            .setCity(jo.getString("ecity"));
                    ((MatchState) mUserEntity).setReleaseState(jo.getIntValue("state"));
                    ((MatchState) mUserEntity).setReleaseBegin(bAddr);
                    ((MatchState) mUserEntity).setReleaseEnd(eAddr);
                    // The remark is not part of this reply, so the release remark from an earlier
                    // login stays as it was.
                    handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
                }
                catch(Exception e)
                {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Publishes an immediate route from a begin point to an end city. On success the entity is
     * filled from the server's echo of the route, not from these arguments, so it holds what the
     * server stored.
     */
    public void releasNow(int bcode, String bcity, double blon, double blat, String bname, int ecode, String ecity,
                          final Handler handler)
    {
        if(this.mUserEntity == null)
            return;

        Map<String, String> params = new HashMap<>();
        params.put("bcode", String.valueOf(bcode));
        params.put("bcity", bcity);
        // Coordinates go out as decimal text. They are read back with getFloat, so a value like
        // 116.404123 returns rounded to float precision, about seven significant digits.
        params.put("blon", String.valueOf(blon));
        params.put("blat", String.valueOf(blat));
        params.put("bname", bname);
        params.put("ecode", String.valueOf(ecode));
        params.put("ecity", ecity);
        this.mHttpClient.post("https://api.service.example/api/user/releasenow", params, this.onReturnCheck(new OnReturnListener()
        {
            public void onFailure(int errCode, String strErr, String ext)
            {
                Log.d(TAG, "onFailure: " + strErr);
                if(!checkState(errCode, handler))
                {
                    Message msg = Message.obtain();
                    msg.what = errCode;
                    msg.obj = strErr;
                    handler.sendMessage(msg);
                }
            }

            public void onSucceed(JSONObject jo)
            {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                try
                {
                    // The stored route comes from the reply, so an echo that differs from the
                    // arguments wins.
                    AddressInfo bAddr = new AddressInfo()
                            .setCode(jo.getIntValue("bcode"))
                            .setCity(jo.getString("bcity"))
                            .setLongitude(jo.getFloat("blon"))
                            .setLatitude(jo.getFloat("blat"))
                            .setName(jo.getString("bname"));
                    AddressInfo eAddr = new AddressInfo()
                            .setCode(jo.getIntValue("ecode"))
                            .setCity(jo.getString("ecity"));
                    ((MatchState) mUserEntity).setReleaseState(jo.getIntValue("state"));
                    ((MatchState) mUserEntity).setReleaseBegin(bAddr);
                    ((MatchState) mUserEntity).setReleaseEnd(eAddr);
                    handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
                }
                catch(Exception e)
                {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Withdraws the current release and stores only the returned state. The begin and end
     * addresses stay in the entity.
     */
    public void cancelNow(final Handler handler)
    {
        if(this.mUserEntity == null)
            return;

        this.mHttpClient.post("https://api.service.example/api/user/cancelnow", null, this.onReturnCheck(new OnReturnListener()
        {
            public void onFailure(int errCode, String strErr, String ext)
            {
                Log.d(TAG, "onFailure: " + strErr);
                if(!checkState(errCode, handler))
                {
                    Message msg = Message.obtain();
                    msg.what = errCode;
                    msg.obj = strErr;
                    handler.sendMessage(msg);
                }
            }

            public void onSucceed(JSONObject jo)
            {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                try
                {
                    ((MatchState) mUserEntity).setReleaseState(jo.getIntValue("state"));
                    handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
                }
                catch(Exception e)
                {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Reloads the scheduled plan. This reply uses nested "begin" and "end" objects and a "date"
     * key. That is a third layout, besides login's plan_ prefixed keys and releasPlan's flat keys.
     */
    public void queryPlan(final Handler handler)
    {
        if(this.mUserEntity == null)
            return;

        this.mHttpClient.post("https://api.service.example/api/user/queryplan", null, this.onReturnCheck(new OnReturnListener()
        {
            public void onFailure(int errCode, String strErr, String ext)
            {
                Log.d(TAG, "onFailure: " + strErr);
                if(!checkState(errCode, handler))
                {
                    Message msg = Message.obtain();
                    msg.what = errCode;
                    msg.obj = strErr;
                    handler.sendMessage(msg);
                }
            }

            public void onSucceed(JSONObject jo)
            {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                try
                {
                    // The date is parsed and refreshed first, so a bad date fails before any plan
                    // field in the entity is changed.
                    DateBuilder date = new DateBuilder()
                            .setDate(jo.getDate("date")).refresh();
                    AddressInfo bAddr = new AddressInfo()
                            .setCode(jo.getJSONObject("begin").getIntValue("code"))
                            .setCity(jo.getJSONObject("begin").getString("city"))
                            .setLongitude(jo.getJSONObject("begin").getFloat("lon"))
                            .setLatitude(jo.getJSONObject("begin").getFloat("lat"))
                            .setName(jo.getJSONObject("begin").getString("name"));
                    AddressInfo eAddr = new AddressInfo()
                            .setCode(jo.getJSONObject("end").getIntValue("code"))
                            .setCity(jo.getJSONObject("end").getString("city"));
                    ((MatchState) mUserEntity).setPlanState(jo.getIntValue("state"));
                    ((MatchState) mUserEntity).setPlanDate(date);
                    ((MatchState) mUserEntity).setPlanBegin(bAddr);
                    ((MatchState) mUserEntity).setPlanEnd(eAddr);
                    handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
                }
                catch(Exception e)
                {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Publishes a planned route for a future date. The date string goes to the server exactly as
     * given. On success the entity is filled from the reply, with the date parsed back by getDate.
     */
    public void releasPlan(String date, int bcode, String bcity, double blon, double blat, String bname,
                           int ecode, String ecity, final Handler handler)
    {
        if(this.mUserEntity == null)
            return;

        Map<String, String> params = new HashMap<>();
        params.put("date", date);
        params.put("bcode", String.valueOf(bcode));
        params.put("bcity", bcity);
        params.put("blon", String.valueOf(blon));
        params.put("blat", String.valueOf(blat));
        params.put("bname", bname);
        params.put("ecode", String.valueOf(ecode));
        params.put("ecity", ecity);
        this.mHttpClient.post("https://api.service.example/api/user/releaseplan", params, this.onReturnCheck(new OnReturnListener()
        {
            public void onFailure(int errCode, String strErr, String ext)
            {
                Log.d(TAG, "onFailure: " + strErr);
                if(!checkState(errCode, handler))
                {
                    Message msg = Message.obtain();
                    msg.what = errCode;
                    msg.obj = strErr;
                    handler.sendMessage(msg);
                }
            }

            public void onSucceed(JSONObject jo)
            {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                try
                {
                    DateBuilder date = new DateBuilder()
                            .setDate(jo.getDate("date")).refresh();
                    // Coordinates are read with getDouble here, so they skip the float rounding
                    // that releasNow and queryPlan apply to theirs.
                    AddressInfo bAddr = new AddressInfo()
                            .setCode(jo.getIntValue("bcode"))
                            .setCity(jo.getString("bcity"))
                            .setLongitude(jo.getDouble("blon"))
                            .setLatitude(jo.getDouble("blat"))
                            .setName(jo.getString("bname"));
                    AddressInfo eAddr = new AddressInfo()
                            .setCode(jo.getIntValue("ecode"))
                            .setCity(jo.getString("ecity"));
                    ((MatchState) mUserEntity).setPlanState(jo.getIntValue("state"));
                    ((MatchState) mUserEntity).setPlanDate(date);
                    ((MatchState) mUserEntity).setPlanBegin(bAddr);
                    ((MatchState) mUserEntity).setPlanEnd(eAddr);
                    // Reached only after the date and both addresses were parsed and all four plan
                    // fields were stored.
                    handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
                }
                catch(Exception e)
                {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Cancels the plan and stores only the returned state. The plan date and addresses remain in
     * the entity.
     */
    public void cancelPlan(final Handler handler)
    {
        if(this.mUserEntity == null)
            return;

        this.mHttpClient.post("https://api.service.example/api/user/cancelplan", null, this.onReturnCheck(new OnReturnListener()
        {
            public void onFailure(int errCode, String strErr, String ext)
            {
                Log.d(TAG, "onFailure: " + strErr);
                if(!checkState(errCode, handler))
                {
                    Message msg = Message.obtain();
                    msg.what = errCode;
                    msg.obj = strErr;
                    handler.sendMessage(msg);
                }
            }

            public void onSucceed(JSONObject jo)
            {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                try
                {
                    ((MatchState) mUserEntity).setPlanState(jo.getIntValue("state"));
                    handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
                }
                catch(Exception e)
                {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Searches published vehicle routes by begin code, end code, vehicle type and length,
     * returning one page of count items. On success obj holds a List<User> of MatchState entries.
     * arg1 is 1 when the reply's "end" is true, marking the last page, and 0 otherwise.
     */
    public void conditionFind(int bcode, int ecode, int type, int length, int count, int page, final Handler handler)
    {
        mConditionFinding = true;
        Map<String, String> params = new HashMap<>();
        params.put("bcode", String.valueOf(bcode));
        params.put("ecode", String.valueOf(ecode));
        params.put("type", String.valueOf(type));
        params.put("length", String.valueOf(length));
        params.put("count", String.valueOf(count));
        params.put("page", String.valueOf(page));
        this.mHttpClient.post("https://api.service.example/api/user/conditionfind", params, this.onReturnCheck(new OnReturnListener()
        {
            public void onFailure(int errCode, String strErr, String ext)
            {
                Log.d(TAG, "onFailure: " + strErr);
                if(!checkState(errCode, handler))
                {
                    Message msg = Message.obtain();
                    msg.what = errCode;
                    msg.obj = strErr;
                    handler.sendMessage(msg);
                }
                // Cleared on failure too, so isConditionFinding cannot stay true after an error
                // reply.
                mConditionFinding = false;
            }

            public void onSucceed(JSONObject jo)
            {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                try
                {
                    // An absent "vehicles" key gives null, so ja.size() throws and the page is
                    // reported as STATE_GLOBAL_DATA. An empty array gives an empty list with
                    // success.
                    JSONArray ja = jo.getJSONArray("vehicles");
                    MatchState ownerState;
                    JSONObject owner;
                    List<User> owners = new ArrayList<>();
                    for(int i = 0; i < ja.size(); i++)
                    {
                        owner = ja.getJSONObject(i);
                        // Each entry fills only the fields listed here. Type, grade, verify state
                        // and counts are left unset on every result.
                        ownerState = new MatchState();
                        ownerState.setId(owner.getIntValue("id"));
                        ownerState.setPhone(owner.getString("phone"));
                        ownerState.setHeadpic(owner.getString("headpic"));
                        ownerState.setVerifyName(owner.getString("verifyname"));
                        ownerState.setGuaranteeStatus(owner.getIntValue("guaranteeStatus"));
                        AddressInfo bAddr = new AddressInfo()
                                .setCode(owner.getIntValue("begin_code"))
                                .setCity(owner.getString("begin_city"))
                                .setLongitude(owner.getFloat("begin_lon"))
                                .setLatitude(owner.getFloat("begin_lat"))
                                .setName(owner.getString("begin_name"));
                        ownerState.setReleaseBegin(bAddr);
                        AddressInfo eAddr = new AddressInfo()
                                .setCode(owner.getIntValue("end_code"))
                                .setCity(owner.getString("end_city"));
                        ownerState.setReleaseEnd(eAddr);
                        ownerState.setReleaseRemark(owner.getString("remark"));
                        // Every entry must contain the nested "vehicle" object. One entry without
                        // it fails the whole page, and none of the entries parsed so far are
                        // delivered.
                        Vehicle vehicle = new Vehicle()
                                .setId(owner.getJSONObject("vehicle").getIntValue("id"))
                                .setLicence(owner.getJSONObject("vehicle").getString("licence"))
                                .setPic(owner.getJSONObject("vehicle").getString("pic"))
                                .setType(owner.getJSONObject("vehicle").getIntValue("type"))
                                .setLength(owner.getJSONObject("vehicle").getIntValue("length"))
                                .setWeight(owner.getJSONObject("vehicle").getDoubleValue("weight"));
                        ownerState.setVehicle(vehicle);
                        owners.add(ownerState);
                    }
                    Message msg = Message.obtain();
                    msg.what = STATE_GLOBAL_SUCCEED;
                    // getBoolean returns a Boolean, and an absent "end" key unboxes null and
                    // throws, so the handler gets STATE_GLOBAL_DATA instead of the list. When
                    // "end" is true, arg1 is 1.
                    msg.arg1 = jo.getBoolean("end") ? 1 : 0;
                    msg.obj = owners;
                    handler.sendMessage(msg);
                }
                catch(Exception e)
                {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
                // Runs after the try and after the catch, so the flag is cleared even when parsing
                // failed.
                mConditionFinding = false;
            }
        }));
    }

    public boolean isConditionFinding()
    {
        return mConditionFinding;
    }

    /**
     * Searches around lon and lat with the same paging and result shape as conditionFind. It keeps
     * no in-flight flag and needs no session entity.
     */
    public void locationFind(double lon, double lat, int count, int page, final Handler handler)
    {
        Map<String, String> params = new HashMap<>();
        params.put("lon", String.valueOf(lon));
        params.put("lat", String.valueOf(lat));
        params.put("count", String.valueOf(count));
        params.put("page", String.valueOf(page));
        this.mHttpClient.post("https://api.service.example/api/user/locationfind", params, this.onReturnCheck(new OnReturnListener()
        {
            public void onFailure(int errCode, String strErr, String ext)
            {
                Log.d(TAG, "onFailure: " + strErr);
                if(!checkState(errCode, handler))
                {
                    Message msg = Message.obtain();
                    msg.what = errCode;
                    msg.obj = strErr;
                    handler.sendMessage(msg);
                }
            }

            public void onSucceed(JSONObject jo)
            {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                try
                {
                    // Entry parsing matches conditionFind line for line. A change to the entry
                    // format needs the same edit in both places, and in getVehicle for the vehicle
                    // part.
                    JSONArray ja = jo.getJSONArray("vehicles");
                    MatchState ownerState;
                    JSONObject owner;
                    List<User> owners = new ArrayList<>();
                    for(int i = 0; i < ja.size(); i++)
                    {
                        owner = ja.getJSONObject(i);
                        ownerState = new MatchState();
                        ownerState.setId(owner.getIntValue("id"));
                        ownerState.setPhone(owner.getString("phone"));
                        ownerState.setHeadpic(owner.getString("headpic"));
                        ownerState.setVerifyName(owner.getString("verifyname"));
                        ownerState.setGuaranteeStatus(owner.getIntValue("guaranteeStatus"));
                        AddressInfo bAddr = new AddressInfo()
                                .setCode(owner.getIntValue("begin_code"))
                                .setCity(owner.getString("begin_city"))
                                .setLongitude(owner.getFloat("begin_lon"))
                                .setLatitude(owner.getFloat("begin_lat"))
                                .setName(owner.getString("begin_name"));
                        ownerState.setReleaseBegin(bAddr);
                        AddressInfo eAddr = new AddressInfo()
                                .setCode(owner.getIntValue("end_code"))
                                .setCity(owner.getString("end_city"));
                        ownerState.setReleaseEnd(eAddr);
                        ownerState.setReleaseRemark(owner.getString("remark"));
                        Vehicle vehicle = new Vehicle()
                                .setId(owner.getJSONObject("vehicle").getIntValue("id"))
                                .setLicence(owner.getJSONObject("vehicle").getString("licence"))
                                .setPic(owner.getJSONObject("vehicle").getString("pic"))
                                .setType(owner.getJSONObject("vehicle").getIntValue("type"))
                                .setLength(owner.getJSONObject("vehicle").getIntValue("length"))
                                .setWeight(owner.getJSONObject("vehicle").getDoubleValue("weight"));
                        ownerState.setVehicle(vehicle);
                        owners.add(ownerState);
                    }
                    Message msg = Message.obtain();
                    msg.what = STATE_GLOBAL_SUCCEED;
                    // The same "end" rule applies: a missing key fails the page, and true gives
                    // arg1 1.
                    msg.arg1 = jo.getBoolean("end") ? 1 : 0;
                    msg.obj = owners;
                    handler.sendMessage(msg);
                }
                catch(Exception e)
                {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Sends waybill id waybill to the user with id pusher. The reply body is never parsed, so any
     * success reply gives STATE_GLOBAL_SUCCEED with no payload.
     */
    public void pushWaybill(int pusher, int waybill, final Handler handler)
    {
        if(this.mUserEntity == null)
            return;

        Map<String, String> params = new HashMap<>();
        params.put("userid", String.valueOf(pusher));
        params.put("waybillid", String.valueOf(waybill));
        this.mHttpClient.post("https://api.service.example/api/user/pushwaybill", params, this.onReturnCheck(new OnReturnListener()
        {
            public void onFailure(int errCode, String strErr, String ext)
            {
                Log.d(TAG, "onFailure: " + strErr);
                if(!checkState(errCode, handler))
                {
                    Message msg = Message.obtain();
                    msg.what = errCode;
                    msg.obj = strErr;
                    handler.sendMessage(msg);
                }
            }

            public void onSucceed(JSONObject jo)
            {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
            }
        }));
    }

    /**
     * Sends the entity's id, phone and ticket, so mUserEntity must be non-null. The entity's
     * fields are left as they are, and the reply is only logged. Clearing the local session is
     * left to the caller.
     */
    public void logout()
    {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(this.mUserEntity.getId()));
        params.put("phone", this.mUserEntity.getPhone());
        params.put("ticket", this.mUserEntity.getTicket());
        this.mHttpClient.post("https://api.service.example/api/user/logout", params, this.onReturnCheck(new OnReturnListener()
        {
            public void onFailure(int errCode, String strErr, String ext)
            {
                Log.d(TAG, "onFailure: " + errCode + ", msg: " + strErr);
            }

            public void onSucceed(JSONObject jo)
            {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
            }
        }));
    }

    /**
     * Lists vehicles for the given type and id, paged like the search methods. Each entry carries
     * the profile basics and vehicle only, with no route addresses or remark.
     */
    public void getVehicle(int type, int id, int count, int page, final Handler handler)
    {
        if(this.mUserEntity == null)
            return;
        // Set after the null check, so a call with no entity never marks itself as running.
        mGetVehicleing = true;
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("id", String.valueOf(id));
        params.put("count", String.valueOf(count));
        params.put("page", String.valueOf(page));
        this.mHttpClient.post("https://api.service.example/api/user/getvehicle", params, this.onReturnCheck(new OnReturnListener()
        {
            public void onFailure(int errCode, String strErr, String ext)
            {
                Log.d(TAG, "onFailure: " + strErr);
                if(!checkState(errCode, handler))
                {
                    Message msg = Message.obtain();
                    msg.what = errCode;
                    msg.obj = strErr;
                    handler.sendMessage(msg);
                }
                // Cleared on every failure path so isGetVehicleing returns to false.
                mGetVehicleing = false;
            }

            public void onSucceed(JSONObject jo)
            {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                try
                {
                    // The array is named "vehicles" as in the searches, but only the profile
                    // basics and the nested vehicle are read from each entry.
                    JSONArray ja = jo.getJSONArray("vehicles");
                    MatchState ownerState;
                    JSONObject owner;
                    List<User> owners = new ArrayList<>();
                    for(int i = 0; i < ja.size(); i++)
                    {
                        owner = ja.getJSONObject(i);
                        ownerState = new MatchState();
                        ownerState.setId(owner.getIntValue("id"));
                        ownerState.setPhone(owner.getString("phone"));
                        ownerState.setHeadpic(owner.getString("headpic"));
                        ownerState.setVerifyName(owner.getString("verifyname"));
                        ownerState.setGuaranteeStatus(owner.getIntValue("guaranteeStatus"));
                        Vehicle vehicle = new Vehicle()
                                .setId(owner.getJSONObject("vehicle").getIntValue("id"))
                                .setLicence(owner.getJSONObject("vehicle").getString("licence"))
                                .setPic(owner.getJSONObject("vehicle").getString("pic"))
                                .setType(owner.getJSONObject("vehicle").getIntValue("type"))
                                .setLength(owner.getJSONObject("vehicle").getIntValue("length"))
                                .setWeight(owner.getJSONObject("vehicle").getDoubleValue("weight"));
                        ownerState.setVehicle(vehicle);
                        owners.add(ownerState);
                    }
                    Message msg = Message.obtain();
                    msg.what = STATE_GLOBAL_SUCCEED;
                    msg.arg1 = jo.getBoolean("end") ? 1 : 0;
                    msg.obj = owners;
                    handler.sendMessage(msg);
                }
                catch(Exception e)
                {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
                // Runs after the try and after the catch, which also cleared the flag inside
                // onFailure.
                mGetVehicleing = false;
            }
        }));
    }

    public boolean isGetVehicleing()
    {
        return mGetVehicleing;
    }

    /**
     * Loads balance and frozen amount from the nested "fundAccount" object into the entity.
     * Success sends no payload, so the handler reads the new values from the entity.
     */
    public void fundAccount(final Handler handler)
    {
        if(this.mUserEntity == null)
            return;

        this.mHttpClient.post("https://api.service.example/api/user_center/fund_account", null, this.onReturnCheck(new OnReturnListener()
        {
            public void onFailure(int errCode, String strErr, String ext)
            {
                Log.d(TAG, "onFailure: " + strErr);
                if(!checkState(errCode, handler))
                {
                    Message msg = Message.obtain();
                    msg.what = errCode;
                    msg.obj = strErr;
                    handler.sendMessage(msg);
                }
            }

            public void onSucceed(JSONObject jo)
            {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                try
                {
                    // jo is reassigned to the inner object, so the two reads below take their keys
                    // from "fundAccount", not from the top level. A missing object makes the next
                    // read throw and report STATE_GLOBAL_DATA.
                    jo = jo.getJSONObject("fundAccount");
                    mUserEntity.setBalance(jo.getDoubleValue("balance"));
                    mUserEntity.setFrozen(jo.getDoubleValue("frozen"));
                    handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
                }
                catch(Exception e)
                {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Asks the server to withdraw the whole balance. On success the entity is updated locally
     * without re-reading the account: the entire balance moves into frozen. For example, balance
     * 120.5 and frozen 30 become balance 0 and frozen 150.5.
     */
    public void withdraw(final Handler handler)
    {
        if(this.mUserEntity == null)
            return;

        this.mHttpClient.post("https://api.service.example/api/user_center/withdraw", null, this.onReturnCheck(new OnReturnListener()
        {
            public void onFailure(int errCode, String strErr, String ext)
            {
                Log.d(TAG, "onFailure: " + strErr);
                if(!checkState(errCode, handler))
                {
                    Message msg = Message.obtain();
                    msg.what = errCode;
                    msg.obj = strErr;
                    handler.sendMessage(msg);
                }
            }

            public void onSucceed(JSONObject jo)
            {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                // Frozen has to be computed before balance is zeroed. In the other order the
                // balance would already be 0, and frozen would stay 30 in the example above.
                mUserEntity.setFrozen(mUserEntity.getFrozen() + mUserEntity.getBalance());
                mUserEntity.setBalance(0.0d);
                handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
            }
        }));
    }

    /**
     * Pages recharge records. The arguments are page then count, the reverse of the search
     * methods, which take count then page. On success obj holds a List<PayRecord>, and arg1
     * follows the same "end" rule as the searches.
     */
    public void rechargeList(int page, int count, final Handler handler)
    {
        if(this.mUserEntity == null)
            return;

        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        this.mHttpClient.post("https://api.service.example/api/user_center/recharge_list", params, this.onReturnCheck(new OnReturnListener()
        {
            public void onFailure(int errCode, String strErr, String ext)
            {
                Log.d(TAG, "onFailure: " + strErr);
                if(!checkState(errCode, handler))
                {
                    Message msg = Message.obtain();
                    msg.what = errCode;
                    msg.obj = strErr;
                    handler.sendMessage(msg);
                }
            }

            public void onSucceed(JSONObject jo)
            {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                try
                {
                    JSONArray ja = jo.getJSONArray("recharges");
                    JSONObject item;
                    List<PayRecord> records = new ArrayList<>();
                    for(int i = 0; i < ja.size(); i++)
                    {
                        item = ja.getJSONObject(i);
                        // Serial and title go into a nested PayDetail. last_modified is parsed by
                        // getDate, and manner, channel and status stay raw integers.
                        PayRecord record = new PayRecord().setId(item.getIntValue("id"))
                                .setDetail(new PayDetail().setSerial(item.getString("serial")).setTitle(item.getString("title")))
                                .setManner(item.getIntValue("manner")).setChannel(item.getIntValue("channel"))
                                .setAmount(item.getDoubleValue("amount")).setLastModified(item.getDate("last_modified"))
                                .setStatus(item.getIntValue("status"));
                        records.add(record);
                    }
                    Message msg = Message.obtain();
                    msg.what = STATE_GLOBAL_SUCCEED;
                    msg.arg1 = jo.getBoolean("end") ? 1 : 0;
                    msg.obj = records;
                    handler.sendMessage(msg);
                }
                catch(Exception e)
                {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Same as rechargeList, but it reads the "withdraws" array of the withdraw_list endpoint.
     * Records and paging are built the same way, with arguments in page-then-count order.
     */
    public void withdrawList(int page, int count, final Handler handler)
    {
        if(this.mUserEntity == null)
            return;

        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        this.mHttpClient.post("https://api.service.example/api/user_center/withdraw_list", params, this.onReturnCheck(new OnReturnListener()
        {
            public void onFailure(int errCode, String strErr, String ext)
            {
                Log.d(TAG, "onFailure: " + strErr);
                if(!checkState(errCode, handler))
                {
                    Message msg = Message.obtain();
                    msg.what = errCode;
                    msg.obj = strErr;
                    handler.sendMessage(msg);
                }
            }

            public void onSucceed(JSONObject jo)
            {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                try
                {
                    JSONArray ja = jo.getJSONArray("withdraws");
                    JSONObject item;
                    List<PayRecord> records = new ArrayList<>();
                    for(int i = 0; i < ja.size(); i++)
                    {
                        item = ja.getJSONObject(i);
                        PayRecord record = new PayRecord().setId(item.getIntValue("id"))
                                .setDetail(new PayDetail().setSerial(item.getString("serial")).setTitle(item.getString("title")))
                                .setManner(item.getIntValue("manner")).setChannel(item.getIntValue("channel"))
                                .setAmount(item.getDoubleValue("amount")).setLastModified(item.getDate("last_modified"))
                                .setStatus(item.getIntValue("status"));
                        records.add(record);
                    }
                    Message msg = Message.obtain();
                    msg.what = STATE_GLOBAL_SUCCEED;
                    // A missing "end" key fails the whole page as STATE_GLOBAL_DATA, as in the
                    // other paged lists.
                    msg.arg1 = jo.getBoolean("end") ? 1 : 0;
                    msg.obj = records;
                    handler.sendMessage(msg);
                }
                catch(Exception e)
                {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }));
    }
}
