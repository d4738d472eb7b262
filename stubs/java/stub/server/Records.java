/*
 * Stand-in for the app's server (api.freight.example / api.service.example / pic.freight.example):
 * the in-memory records it keeps and their JSON forms, with the keys the app's clients read.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class Records {

    private Records() {
    }

    /** Waybill states as the app reads them. */
    static final int OPEN = 0, IN_TRANSIT = 4, FINISH_REQUESTED = 6, FINISHED = 7, CANCELLED = 8;

    /** An ordered JSON object from key, value pairs. */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** A place as the clients send it: the b- and e- params, release_, plan_, begin_ and end_ keys. */
    static final class Place {
        int code;
        String city, name;
        double lon, lat;

        JSONObject json() {
            return obj("code", code, "city", city, "lon", lon, "lat", lat, "name", name);
        }

        /** bcode, bcity, blon, blat, bname (prefix "b") or the same with "e". */
        JSONObject put(JSONObject o, String prefix) {
            json().forEach((k, v) -> o.put(prefix + k, v));
            return o;
        }

        String label() {
            return city != null ? city : name != null ? name : String.valueOf(code);
        }
    }

    static final class Vehicle {
        int id, type, length;
        String licence = "", pic = "";
        double weight;
    }

    /** A payment record (recharge or withdraw); status 0 = unpaid / pending. */
    static final class Pay {
        int id, manner, channel, status;
        String serial, title;
        double amount;
        long modified;

        JSONObject json() {
            return obj("id", id, "serial", serial, "title", title, "manner", manner, "channel", channel,
                    "amount", amount, "last_modified", modified, "status", status);
        }
    }

    static final class User {
        int id, type;                       // type 1 = driver (车主), 0 = shipper (货主)
        String phone, headpic;              // headpic: relative picture path, null = none
        int verifyState;                    // 0 none, 1 under review, 2 rejected, 3 verified
        String verifyName, verifyNumber, verifyPic, verifyRemark = "";
        int grade, submitCount, finishCount, state, guaranteeStatus;
        final List<Integer> grades = new ArrayList<>();
        double balance, frozen;
        final Vehicle vehicle = new Vehicle();
        int releaseState, planState;        // 1 = matching now / plan published
        Place releaseBegin = new Place(), releaseEnd = new Place(), planBegin = new Place(), planEnd = new Place();
        long planDate;
        Place location = new Place();
        long locationTime = System.currentTimeMillis();
        final List<Pay> recharges = new ArrayList<>(), withdraws = new ArrayList<>();
        final List<String> pushes = new ArrayList<>();

        String headUrl(String base) {
            return headpic == null ? "" : base + headpic;
        }

        /** id, phone, headpic, verifyname, guaranteeStatus: what every user listing reads. */
        JSONObject card(String base) {
            return obj("id", id, "phone", phone, "headpic", headUrl(base), "verifyname", verifyName,
                    "guaranteeStatus", guaranteeStatus);
        }

        /** queryshipper (and the login profile); queryowner adds the driver's location and vehicle. */
        JSONObject resume(String base, boolean owner) {
            JSONObject o = card(base);
            o.putAll(obj("type", type, "state_verify", verifyState, "grade", grade, "submitcount", submitCount,
                    "finishcount", finishCount, "state", state));
            if (owner) {
                o.putAll(obj("now_updatetime", locationTime, "now_geocode", location.code, "now_lon", location.lon,
                        "now_lat", location.lat, "now_addr", location.name, "vid", vehicle.id, "vlicence",
                        vehicle.licence, "vpic", vehicle.pic, "vtype", vehicle.type, "vlength", vehicle.length,
                        "vweight", vehicle.weight));
            }
            return o;
        }

        /** login / autologin / myselfinfo */
        JSONObject profile(String ticket, String base) {
            JSONObject o = resume(base, false);
            o.putAll(obj("ticket", ticket, "vehicleid", vehicle.id, "state_release", releaseState,
                    "state_plan", planState));
            if (releaseState != 0) {
                o.putAll(obj("release_begin", releaseBegin.json(), "release_end", releaseEnd.json(), "release_remark", ""));
            }
            if (planState != 0) {
                o.putAll(obj("plan_date", planDate, "plan_begin", planBegin.json(), "plan_end", planEnd.json(),
                        "plan_remark", ""));
            }
            return o;
        }

        /** A row of user/conditionfind, locationfind (withRoute) and getvehicle. */
        JSONObject vehicleRow(String base, boolean withRoute) {
            JSONObject o = card(base);
            if (withRoute) {
                o.putAll(obj("begin_code", releaseBegin.code, "begin_city", releaseBegin.city, "begin_lon",
                        releaseBegin.lon, "begin_lat", releaseBegin.lat, "begin_name", releaseBegin.name,
                        "end_code", releaseEnd.code, "end_city", releaseEnd.city, "remark", ""));
            }
            o.put("vehicle", obj("id", vehicle.id, "licence", vehicle.licence, "pic", vehicle.pic,
                    "type", vehicle.type, "length", vehicle.length, "weight", vehicle.weight));
            return o;
        }
    }

    static final class Waybill {
        int id, ctype, cmode, vtype, vlength, state = OPEN;
        String code, remark;
        User shipper, driver;
        long loadTime;
        Place begin, end;
        double ccount, money;
        final List<User> grabbers = new ArrayList<>();
        final List<int[]> comments = new ArrayList<>();   // {user id, grade}

        /** Rows of waybill/conditionfind and locationfind, and the data of a push. */
        JSONObject row(String base) {
            StringBuilder ids = new StringBuilder();
            for (User g : grabbers) {
                ids.append(ids.length() == 0 ? "" : ",").append(g.id);
            }
            JSONObject o = obj("id", id, "code", code, "sid", shipper.id, "phone", shipper.phone, "headpic",
                    shipper.headUrl(base), "verifyname", shipper.verifyName, "guaranteeStatus",
                    shipper.guaranteeStatus, "loadtime", loadTime);
            end.put(begin.put(o, "b"), "e");
            o.putAll(obj("ctype", ctype, "cmode", cmode, "ccount", ccount, "vtype", vtype, "vlength", vlength,
                    "money", money, "remark", remark, "owner_ids", ids.toString(), "state", state));
            return o;
        }

        /** getwaybill (owner_name) and querywaybill (owner_verifyname, comments). */
        JSONObject detail(String base, boolean full) {
            JSONObject o = row(base);
            boolean d = driver != null;
            o.putAll(obj("owner_id", d ? driver.id : 0, "owner_phone", d ? driver.phone : "",
                    full ? "owner_verifyname" : "owner_name", d ? driver.verifyName : "",
                    "owner_headpic", d ? driver.headUrl(base) : ""));
            if (full) {
                JSONArray cs = new JSONArray();
                comments.forEach(c -> cs.add(obj("grade", c[1])));
                o.put("comments", cs);
            }
            return o;
        }

        boolean involves(User u) {
            return shipper == u || driver == u || grabbers.contains(u);
        }
    }

    /** Whether two 6-digit region codes overlap: 0 is anywhere, xx0000 a province, xxxx00 a city. */
    static boolean sameRegion(int a, int b) {
        return a == 0 || b == 0 || covers(a, b) || covers(b, a);
    }

    private static boolean covers(int outer, int inner) {
        return outer % 10000 == 0 ? outer / 10000 == inner / 10000 : outer % 100 == 0 ? outer / 100 == inner / 100 : outer == inner;
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
