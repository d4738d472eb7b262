/*
 * Saves each incoming JPush custom message or notification as an InboxMessage in the local message
 * table. It also offers static helpers that turn pushed waybill JSON into a Waybill. onReceive
 * takes the title and text from the custom-message keys and switches to the notification title and
 * alert for a received notification. It then stamps the current time, copies type and data from
 * the extra JSON when present, and inserts the row. parseWaybill reads flat JSON keys into a
 * ShipperEntity, a DateBuilder and two AddressInfo objects built by parseAddress.
 */
package com.Valrerel.Carry_O.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.Valrerel.Carry_O.dao.MessageDao;
import com.Valrerel.Carry_O.model.AddressInfo;
import com.Valrerel.Carry_O.model.DateBuilder;
import com.Valrerel.Carry_O.model.InboxMessage;
import com.Valrerel.Carry_O.model.ShipperEntity;
import com.Valrerel.Carry_O.model.Waybill;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送接收者: 自定义消息与通知存入消息表. 附加字段 EXTRA_EXTRA 为 JSON {"type":类型, "data":内容}
 */
public class SerialNetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String title = bundle.getString(JPushInterface.EXTRA_TITLE);
        String info = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        // The custom-message keys are read first and overwritten only for this action, so every
        // other action keeps the custom-message title and text.
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            info = bundle.getString(JPushInterface.EXTRA_ALERT);
        }

        InboxMessage message = new InboxMessage().setTitle(title).setInfo(info).setTime(new Date());
        // 没有附加字段的推送按类型 0 存
        JSONObject extra = JSONObject.parseObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
        if (extra != null) {
            // getIntValue returns 0 for a missing key, so an extra without "type" is also stored
            // as type 0, and a missing "data" leaves data null.
            message.setType(extra.getIntValue("type")).setData(extra.getString("data"));
        }
        MessageDao.getInstance().insertMessage(message);
    }

    /**
     * 解析推送的货单 (键与 WaybillClient 读取的相同)
     *
     * @param json 货单 JSON
     */
    public static Waybill parseWaybill(String json) {
        JSONObject data = JSONObject.parseObject(json);

        ShipperEntity shipper = new ShipperEntity();
        // In the calls below, getIntValue and getDoubleValue give 0 for a missing key while
        // getString gives null, so a push with missing fields yields zero ids and amounts instead
        // of throwing.
        shipper.setId(data.getIntValue("sid"));
        shipper.setPhone(data.getString("phone"));
        shipper.setHeadpic(data.getString("headpic"));
        shipper.setVerifyName(data.getString("verifyname"));
        shipper.setGuaranteeStatus(data.getIntValue("guaranteeStatus"));

        DateBuilder loadTime = new DateBuilder().setDate(data.getDate("loadtime")).refresh();

        // Maps the server's short keys: ctype to cargo type id, cmode to unit, ccount to amount,
        // vtype to vehicle type id, vlength to length type id, money to freight, and owner_ids
        // kept as the raw string of grabber ids.
        return new Waybill().setId(data.getIntValue("id")).setCode(data.getString("code")).setUser(shipper)
                .setDate(loadTime).setBeginAddress(parseAddress(data, "b")).setEndAddress(parseAddress(data, "e"))
                .setCargoTypeId(data.getIntValue("ctype")).setUnit(data.getIntValue("cmode"))
                .setAmount(data.getDoubleValue("ccount")).setVehicleTypeId(data.getIntValue("vtype"))
                .setLengthTypeId(data.getIntValue("vlength")).setFreight(data.getDoubleValue("money"))
                .setRemark(data.getString("remark")).setGrabberIds(data.getString("owner_ids"))
                .setState(data.getIntValue("state"));
    }

    /**
     * @param prefix "b" 起点, "e" 终点
     */
    private static AddressInfo parseAddress(JSONObject data, String prefix) {
        AddressInfo address = new AddressInfo();
        // Example: prefix "b" reads bcode, bcity, blon, blat and bname; prefix "e" reads the same
        // keys with e in front.
        address.setCode(data.getIntValue(prefix + "code"));
        address.setCity(data.getString(prefix + "city"));
        address.setLongitude(data.getDoubleValue(prefix + "lon"));
        address.setLatitude(data.getDoubleValue(prefix + "lat"));
        address.setName(data.getString(prefix + "name"));
        return address;
    }
}
