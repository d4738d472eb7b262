/*
 * Stand-in for the app's server: the endpoints the app's clients call (Client/UserClient,
 * WaybillClient, AdClient, PayClient, TalkingClient), answering from what was sent to it and kept
 * in memory. Every call runs under the lock of this object (see FreightServer.api).
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import stub.server.FreightServer.Fail;
import stub.server.FreightServer.Req;
import stub.server.Records.Pay;
import stub.server.Records.Place;
import stub.server.Records.User;
import stub.server.Records.Waybill;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stub.server.FreightServer.log;
import static stub.server.Records.*;

final class Endpoints {

    interface Handler {
        JSONObject handle(Req r);
    }

    // the states of the clients' STATE_* constants
    static final int FAILURE = -1, NOLOGIN = 2, NOAUTHORITY = 3, NOPHONE = 0xf000, NOTYPE = 0xf001,
            AUTOLOGIN_NOCARGO = 0xf004, AUTOLOGIN_NODRIVER = 0xf005, PUSH_NODRIVER = 0xf00b, NOMONEY = 0xf00c,
            NOCODE = 0xf012, SENDSMS_FAILURE = 0xff00, BAD_DATE = 0xff02, BIGDATA = 0xff06,
            EVALUATE_NOCARGO = 0xF006, EVALUATE_NODRIVER = 0xF007, GRABED = 0xF008, NOCOMMENT = 0xF009,
            COMMENTED = 0xF00A, GRAB_ERROR = 0xF00F, SELECTDRIVER_ERROR = 0xF010, FINISH_ERROR = 0xF011,
            APPINFO_NOCONFIG = 0xF016;

    static final String DEMO_PHONE = "13900000000";
    static final int MAX_FILE = 4 << 20;
    static final double RADIUS_KM = 100;
    static final long SMS_LIFE = 5 * 60_000L;

    final Path dataDir;
    final String base;                                  // own base URL, for absolute picture URLs
    final Map<String, Handler> routes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final String demoTicket;

    private final SecureRandom random = new SecureRandom();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tickets = new HashMap<>();
    private final Map<String, long[]> sms = new HashMap<>();   // phone -> {code, expiry, tries}
    private final List<Waybill> waybills = new ArrayList<>();
    private int payIds;

    Endpoints(Path dataDir, String base) {
        this.dataDir = dataDir;
        this.base = base;
        User demo = user(DEMO_PHONE, 0);
        demo.verifyState = 3;
        demo.verifyName = "演示货主";
        demoTicket = hex(16);
        tickets.put(demoTicket, demo);

        String u = "api/user/", c = "api/user_center/", w = "api/waybill/", ad = "api/ad/";
        routes.put(u + "sendsms", this::sendSms);
        routes.put(u + "login", this::login);
        routes.put(u + "autologin", this::autoLogin);
        routes.put(u + "logout", this::logout);
        routes.put(u + "submitdevice", r -> {
            log("device of " + me(r).phone + ": " + r.p.get("device") + " " + r.p.get("version") + " " + r.p.get("clientkey"));
            return null;
        });
        routes.put(u + "submitlocation", this::submitLocation);
        routes.put(u + "changeheadpic", this::changeHeadPic);
        routes.put(u + "myselfinfo", r -> review(me(r)).profile(r.ticket(), base));
        routes.put(u + "queryverify", this::queryVerify);
        routes.put(u + "submitverify", this::submitVerify);
        routes.put(u + "queryshipper", r -> user(r, "id", false).resume(base, false));
        routes.put(u + "queryowner", r -> user(r, "id", true).resume(base, true));
        routes.put(u + "querynow", this::queryNow);
        routes.put(u + "releasenow", this::releaseNow);
        routes.put(u + "cancelnow", r -> obj("state", me(r).releaseState = 0));
        routes.put(u + "queryplan", this::queryPlan);
        routes.put(u + "releaseplan", this::releasePlan);
        routes.put(u + "cancelplan", r -> obj("state", me(r).planState = 0));
        routes.put(u + "conditionfind", this::vehiclesByCondition);
        routes.put(u + "locationfind", this::vehiclesByLocation);
        routes.put(u + "getvehicle", this::getVehicle);
        routes.put(u + "pushwaybill", this::pushWaybill);
        routes.put(c + "fund_account", r -> obj("fundAccount", obj("balance", me(r).balance, "frozen", me(r).frozen)));
        routes.put(c + "withdraw", this::withdraw);
        routes.put(c + "recharge_list", r -> page("recharges", me(r).recharges, Pay::json, r));
        routes.put(c + "withdraw_list", r -> page("withdraws", me(r).withdraws, Pay::json, r));
        routes.put(w + "release", this::release);
        routes.put(w + "conditionfind", this::waybillsByCondition);
        routes.put(w + "locationfind", this::waybillsByLocation);
        routes.put(w + "getwaybill", this::getWaybill);
        routes.put(w + "querywaybill", r -> waybill(r, "id", FAILURE).detail(base, true));
        routes.put(w + "grab", this::grab);
        routes.put(w + "selectdriver", this::selectDriver);
        routes.put(w + "finish", this::finish);
        routes.put(w + "evaluate", this::evaluate);
        routes.put(w + "cancel", this::cancel);
        routes.put("api/pay/topayment", this::toPayment);
        routes.put("api/talking/submit", this::talk);
        routes.put("api/talking/complain", this::talk);
        routes.put(ad + "launch", r -> adFile(r, "launch.json"));
        routes.put(ad + "notice", r -> adFile(r, "notice.json"));
        routes.put(ad + "banner", r -> adFile(r, "banner.json"));
        routes.put(ad + "appinfo", this::appInfo);
    }

    // ---- sessions ----

    private JSONObject sendSms(Req r) {
        String phone = phone(r);
        check(num(r, "type", 0) == 1, SENDSMS_FAILURE, "短信类型无效");
        int code = random.nextInt(1_000_000);
        sms.put(phone, new long[]{code, System.currentTimeMillis() + SMS_LIFE, 0});
        // No text message is sent here: the code goes only to the log and to lastCodes, unlike the
        // app's own server.
        lastCodes.put(phone, String.format("%06d", code));
        log("SMS to " + phone + ": code " + lastCodes.get(phone));
        return null;
    }

    /** Accepts only the code sent to this phone (5 minutes, 5 tries); makes the user on first login. */
    private JSONObject login(Req r) {
        String phone = phone(r), code = r.p.getOrDefault("authcode", "");
        int type = type(r);
        long[] s = sms.get(phone);
        if (s == null || s[1] < System.currentTimeMillis() || ++s[2] > 5) {
            sms.remove(phone);
            throw new Fail(NOCODE, "验证码已失效,请重新获取");
        }
        check(code.equals(String.format("%06d", s[0])), NOCODE, "验证码错误");
        sms.remove(phone);
        User u = find(users, x -> x.phone.equals(phone) && x.type == type);
        if (u == null) {
            u = user(phone, type);
            log("new " + (type == 1 ? "driver " : "shipper ") + phone + " (id " + u.id + ")");
        }
        String t = hex(16);
        tickets.put(t, u);
        r.setCookie = "ticket=" + t + "; Path=/; HttpOnly";
        return review(u).profile(t, base);
    }

    /** Only the phone is sent; the session is the ticket the request carries. */
    private JSONObject autoLogin(Req r) {
        String phone = phone(r);
        int type = type(r);
        User u = me(r);
        check(u.phone.equals(phone), NOLOGIN, "未登录");
        check(u.type == type, type == 1 ? AUTOLOGIN_NODRIVER : AUTOLOGIN_NOCARGO, "没有该用户");
        r.setCookie = "ticket=" + r.ticket() + "; Path=/; HttpOnly";
        return review(u).profile(r.ticket(), base);
    }

    private JSONObject logout(Req r) {
        User u = me(r);
        check(num(r, "id", u.id) == u.id && u.phone.equals(r.p.getOrDefault("phone", u.phone)), NOLOGIN, "未登录");
        tickets.remove(r.ticket());
        r.setCookie = "ticket=; Path=/; Max-Age=0";
        return null;
    }

    /** The user of the ticket the request carries (cookie or param "ticket"), else state 2. */
    private User me(Req r) {
        User u = r.ticket() == null ? null : tickets.get(r.ticket());
        check(u != null, NOLOGIN, "未登录");
        return u;
    }

    private User verified(Req r) {
        User u = review(me(r));
        check(u.verifyState == 3, NOAUTHORITY, "未通过实名认证");
        return u;
    }

    // ---- profile ----

    private JSONObject submitLocation(Req r) {
        User u = me(r);
        (u.location = place(r, "")).code = num(r, "geocode", 0);
        u.location.name = r.p.get("addr");
        u.locationTime = System.currentTimeMillis();
        return null;
    }

    private JSONObject changeHeadPic(Req r) {
        User u = me(r);
        u.headpic = upload(r, "image", "head_" + u.id);
        check(u.headpic != null, FAILURE, "没有文件");
        return obj("headpic", u.headUrl(base));
    }

    private JSONObject queryVerify(Req r) {
        User u = review(me(r));
        return obj("verifystate", u.verifyState, "verifyname", u.verifyName, "verifynumber", u.verifyNumber,
                "verifypic", u.verifyPic, "remark", u.verifyRemark);
    }

    private JSONObject submitVerify(Req r) {
        User u = me(r);
        u.verifyName = r.p.get("verifyname");
        u.verifyNumber = r.p.get("verifynumber");
        u.verifyPic = upload(r, "verifypic", "verify_" + u.id);
        upload(r, "vdrivingpic", "driving_" + u.id);
        String licence = r.p.getOrDefault("vlicence", ""), vpic = upload(r, "vpic", "vehicle_" + u.id);
        if (!licence.isEmpty() || num(r, "vtype", 0) != 0) {
            u.vehicle.id = u.id;
            u.vehicle.licence = licence;
            u.vehicle.pic = vpic == null ? "" : vpic;
            u.vehicle.type = num(r, "vtype", 0);
            u.vehicle.length = num(r, "vlength", 0);
            u.vehicle.weight = dnum(r, "vweight");
        }
        u.verifyState = 1;
        log("verification of " + u.phone + " under review; it is decided when next read");
        return obj("state", u.verifyState);
    }

    /** A submission under review is decided when it is next read: a complete one passes. */
    private User review(User u) {
        if (u.verifyState == 1) {
            boolean ok = u.verifyName != null && !u.verifyName.trim().isEmpty() && u.verifyPic != null
                    && u.verifyNumber != null && u.verifyNumber.matches("\\d{15}|\\d{17}[\\dXx]");
            u.verifyState = ok ? 3 : 2;
            u.verifyRemark = ok ? "" : "姓名、身份证号或证件照片不完整";
            log("verification of " + u.phone + (ok ? " passed" : " rejected"));
        }
        return u;
    }

    private User user(Req r, String key, boolean driver) {
        int id = num(r, key, 0);
        User u = find(users, x -> x.id == id && (!driver || x.type == 1));
        check(u != null, driver && key.equals("userid") ? PUSH_NODRIVER : FAILURE, "没有该用户");
        return u;
    }

    // ---- driver route and plan ----

    private JSONObject queryNow(Req r) {
        User u = me(r);
        Place b = u.releaseState != 0 ? u.releaseBegin : new Place(), e = u.releaseState != 0 ? u.releaseEnd : new Place();
        return b.put(obj("ecode", e.code, "ecity", e.city, "state", u.releaseState), "b");
    }

    /** Matching starts; the newest open waybill on the route is pushed. */
    private JSONObject releaseNow(Req r) {
        User u = verified(r);
        Place b = place(r, "b");
        check(b.code != 0, FAILURE, "请设置起点");
        u.releaseBegin = b;
        u.releaseEnd = place(r, "e");
        u.releaseState = 1;
        for (int i = waybills.size() - 1; i >= 0; i--) {
            if (waybills.get(i).state == OPEN && waybills.get(i).shipper != u && onRoute(u, waybills.get(i))) {
                push(u, waybills.get(i));
                break;
            }
        }
        return queryNow(r);
    }

    private JSONObject queryPlan(Req r) {
        User u = me(r);
        boolean on = u.planState != 0;
        return obj("date", on ? u.planDate : System.currentTimeMillis(), "begin", (on ? u.planBegin : new Place()).json(),
                "end", (on ? u.planEnd : new Place()).json(), "state", u.planState);
    }

    private JSONObject releasePlan(Req r) {
        User u = verified(r);
        long date = date(r.p.get("date"));
        check(date > System.currentTimeMillis() - 60_000L, BAD_DATE, "出发时间无效");
        Place b = place(r, "b"), e = place(r, "e");
        check(b.code != 0, FAILURE, "请设置起点");
        u.planDate = date;
        u.planBegin = b;
        u.planEnd = e;
        u.planState = 1;
        return b.put(obj("date", date, "ecode", e.code, "ecity", e.city, "state", u.planState), "b");
    }

    /** The date of releaseplan: epoch ms, or a date text in a usual form (Date.toLocaleString too); else 0xff02. */
    private static long date(String s) {
        s = s == null ? "" : s.trim().replace('\u202f', ' ');
        if (s.matches("\\d{10,}")) {
            return Long.parseLong(s);
        }
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "MMM d, yyyy h:mm:ss a",
                "MMM d, yyyy, h:mm:ss a", "d MMM yyyy, HH:mm:ss", "yyyy年M月d日 ah:mm:ss", "yyyy年M月d日 HH:mm:ss"}) {
            for (Locale l : new Locale[]{Locale.US, Locale.CHINA}) {
                try {
                    return new SimpleDateFormat(f, l).parse(s).getTime();
                } catch (ParseException ignored) {
                    // the next form
                }
            }
        }
        throw new Fail(BAD_DATE, "出发时间无效");
    }

    private JSONObject vehiclesByCondition(Req r) {
        int b = num(r, "bcode", 0), e = num(r, "ecode", 0), type = num(r, "type", 0), len = num(r, "length", 0);
        List<User> ds = filter(users, d -> d.type == 1 && d.releaseState == 1 && Records.sameRegion(b, d.releaseBegin.code)
                && Records.sameRegion(e, d.releaseEnd.code) && (type == 0 || d.vehicle.type == type)
                && (len == 0 || d.vehicle.length == len));
        ds.sort(Comparator.comparingInt((User d) -> d.id).reversed());
        return page("vehicles", ds, d -> d.vehicleRow(base, true), r);
    }

    private JSONObject vehiclesByLocation(Req r) {
        Function<User, Double> km = d -> Records.km(dnum(r, "lat"), dnum(r, "lon"), d.releaseBegin.lat, d.releaseBegin.lon);
        List<User> ds = filter(users, d -> d.type == 1 && d.releaseState == 1 && km.apply(d) <= RADIUS_KM);
        ds.sort(Comparator.comparing(km));
        return page("vehicles", ds, d -> d.vehicleRow(base, true), r);
    }

    /** type 1: the drivers who grabbed waybill id; otherwise the drivers with a vehicle of type id (0 = any). */
    private JSONObject getVehicle(Req r) {
        me(r);
        int id = num(r, "id", 0);
        List<User> ds = num(r, "type", 0) == 1 ? waybill(r, "id", FAILURE).grabbers
                : filter(users, d -> d.type == 1 && d.vehicle.id != 0 && (id == 0 || d.vehicle.type == id));
        return page("vehicles", ds, d -> d.vehicleRow(base, false), r);
    }

    private JSONObject pushWaybill(Req r) {
        me(r);
        User d = user(r, "userid", true);
        Waybill w = waybill(r, "waybillid", FAILURE);
        check(w.state == OPEN, FAILURE, "运单已不可推送");
        push(d, w);
        return null;
    }

    private static boolean onRoute(User d, Waybill w) {
        return Records.sameRegion(d.releaseBegin.code, w.begin.code) && Records.sameRegion(d.releaseEnd.code, w.end.code);
    }

    /** A JPush extra for a driver (type 204 = waybill): printed and kept for FreightServer.pushes. */
    private void push(User d, Waybill w) {
        String extra = obj("type", 204, "title", "新货源", "info", w.begin.label() + " → " + w.end.label(),
                "data", w.row(base)).toJSONString();
        d.pushes.add(extra);
        log("push to " + d.phone + ": " + extra);
    }

    List<String> pushesOf(String phone) {
        User d = find(users, x -> x.phone.equals(phone) && x.type == 1);
        return d == null ? new ArrayList<>() : new ArrayList<>(d.pushes);
    }

    // ---- fund account and payment ----

    private JSONObject withdraw(Req r) {
        User u = me(r);
        check(u.balance > 0, NOMONEY, "余额不足");
        u.withdraws.add(0, pay("提现", 1, 0, u.balance));
        u.frozen += u.balance;
        u.balance = 0;
        return null;
    }

    /** A recharge order, WeChat fields for channel 1, an order string for channel 0; it stays unpaid. */
    private JSONObject toPayment(Req r) {
        User u = me(r);
        int channel = num(r, "channel", -1);
        check(channel == 0 || channel == 1, FAILURE, "不支持的支付渠道");
        Pay p = pay("账户充值", num(r, "manner", 0), channel, dnum(r, "amount"));
        u.recharges.add(0, p);
        String info = channel == 1 ? obj("appid", "stand-in", "partnerid", "stand-in", "prepayid", "prepay_" + p.serial,
                "package", "Sign=WXPay", "noncestr", hex(8), "timestamp", String.valueOf(p.modified / 1000),
                "sign", "unsigned").toJSONString()
                : "out_trade_no=" + p.serial + "&subject=" + p.title + "&total_amount=" + p.amount + "&sign=unsigned";
        log("order " + p.serial + " of " + u.phone + " (channel " + channel + ") made; it stays unpaid");
        return obj("channel", channel, "orderInfo", info);
    }

    private Pay pay(String title, int manner, int channel, double amount) {
        Pay p = new Pay();
        p.id = ++payIds;
        p.modified = System.currentTimeMillis();
        p.serial = String.format("P%tY%<tm%<td%06d", new Date(p.modified), p.id);
        p.title = title;
        p.manner = manner;
        p.channel = channel;
        p.amount = amount;
        return p;
    }

    // ---- waybills ----

    /** A new open waybill of the (verified) caller; drivers matching on its route get a push. */
    private JSONObject release(Req r) {
        User s = verified(r);
        Waybill w = new Waybill();
        w.loadTime = num(r, "loadtime", 0L);
        w.begin = place(r, "b");
        w.end = place(r, "e");
        check(w.loadTime > 0 && w.begin.code != 0 && w.end.code != 0, FAILURE, "装货时间、起点和终点必填");
        w.id = waybills.size() + 1;
        w.code = String.format("W%tY%<tm%<td%04d", new Date(), w.id);
        w.shipper = s;
        w.ctype = num(r, "type", 0);
        w.cmode = num(r, "mode", 0);
        w.ccount = dnum(r, "count");
        w.vtype = num(r, "vtype", 0);
        w.vlength = num(r, "vlength", 0);
        w.money = dnum(r, "money");
        w.remark = r.p.getOrDefault("remark", "");
        waybills.add(w);
        s.submitCount++;
        log("waybill " + w.id + " released by " + s.phone + ": " + w.begin.label() + " -> " + w.end.label());
        filter(users, d -> d.type == 1 && d.releaseState == 1 && d != s && onRoute(d, w)).forEach(d -> push(d, w));
        return obj("id", w.id, "state", w.state);
    }

    private JSONObject waybillsByCondition(Req r) {
        int b = num(r, "bcode", 0), e = num(r, "ecode", 0), type = num(r, "type", 0), len = num(r, "length", 0);
        List<Waybill> ws = filter(waybills, w -> w.state == OPEN && Records.sameRegion(b, w.begin.code)
                && Records.sameRegion(e, w.end.code) && (type == 0 || w.vtype == type) && (len == 0 || w.vlength == len));
        ws.sort(Comparator.comparingInt((Waybill w) -> w.id).reversed());
        return page("waybills", ws, w -> w.row(base), r);
    }

    private JSONObject waybillsByLocation(Req r) {
        Function<Waybill, Double> km = w -> Records.km(dnum(r, "lat"), dnum(r, "lon"), w.begin.lat, w.begin.lon);
        List<Waybill> ws = filter(waybills, w -> w.state == OPEN && km.apply(w) <= RADIUS_KM);
        ws.sort(Comparator.comparing(km));
        return page("waybills", ws, w -> w.row(base), r);
    }

    /** type 4: grabbed, waiting for the shipper; 5: being carried (4, 6); 6: records (7, 8). */
    private JSONObject getWaybill(Req r) {
        User u = me(r);
        int type = num(r, "type", 0);
        List<Waybill> ws = filter(waybills, w -> type == 4 ? w.state == OPEN && w.grabbers.contains(u)
                : type == 5 ? w.driver == u && (w.state == IN_TRANSIT || w.state == FINISH_REQUESTED)
                : type == 6 && w.shipper != u && (w.state == FINISHED ? w.driver == u
                        : w.state == CANCELLED && w.involves(u)));
        ws.sort(Comparator.comparingInt((Waybill w) -> w.id).reversed());
        return page("waybills", ws, w -> w.detail(base, false), r);
    }

    private JSONObject grab(Req r) {
        User d = verified(r);
        Waybill w = waybill(r, "id", GRAB_ERROR);
        check(!w.grabbers.contains(d), GRABED, "您已抢过这个货单");
        check(w.state == OPEN && w.shipper != d, GRAB_ERROR, "该运单不可抢");
        w.grabbers.add(d);
        d.submitCount++;
        return obj("state", w.state);
    }

    private JSONObject selectDriver(Req r) {
        User s = me(r);
        Waybill w = waybill(r, "wid", SELECTDRIVER_ERROR);
        int oid = num(r, "oid", 0);
        User d = find(w.grabbers, x -> x.id == oid);
        check(w.shipper == s && w.state == OPEN && d != null, SELECTDRIVER_ERROR, "不能选择该司机");
        w.driver = d;
        return obj("state", w.state = IN_TRANSIT);
    }

    /** The driver asks to finish (4 -> 6); the shipper confirms (4 or 6 -> 7) and the freight is paid to the driver. */
    private JSONObject finish(Req r) {
        User u = me(r);
        Waybill w = waybill(r, "id", FINISH_ERROR);
        if (w.driver == u && w.state == IN_TRANSIT) {
            w.state = FINISH_REQUESTED;
        } else {
            check(w.shipper == u && (w.state == IN_TRANSIT || w.state == FINISH_REQUESTED), FINISH_ERROR, "运单状态已经更新");
            w.state = FINISHED;
            w.driver.balance += w.money;
            w.driver.finishCount++;
            w.shipper.finishCount++;
        }
        return obj("state", w.state);
    }

    /** A grade 1..5 of the other side of a finished waybill; the user's grade is the mean x 20. */
    private JSONObject evaluate(Req r) {
        User u = me(r);
        Waybill w = waybill(r, "id", EVALUATE_NOCARGO);
        check(w.driver != null, EVALUATE_NODRIVER, "该运单没有司机");
        check((w.shipper == u || w.driver == u) && w.state == FINISHED, FAILURE, "该运单不可评价");
        int grade = num(r, "grade", 0);
        check(grade >= 1 && grade <= 5, NOCOMMENT, "请选择评分");
        check(w.comments.stream().noneMatch(c -> c[0] == u.id), COMMENTED, "您已评价过");
        w.comments.add(new int[]{u.id, grade});
        User other = w.shipper == u ? w.driver : w.shipper;
        other.grades.add(grade);
        other.grade = (int) Math.round(other.grades.stream().mapToInt(Integer::intValue).average().orElse(0) * 20);
        return obj("state", w.state);
    }

    private JSONObject cancel(Req r) {
        User s = me(r);
        Waybill w = waybill(r, "id", FAILURE);
        check(w.shipper == s && (w.state == OPEN || w.state == IN_TRANSIT), FAILURE, "该运单不可取消");
        return obj("state", w.state = CANCELLED);
    }

    private Waybill waybill(Req r, String key, int missing) {
        int id = num(r, key, 0);
        check(id >= 1 && id <= waybills.size(), missing, "没有该运单");
        return waybills.get(id - 1);
    }

    // ---- feedback and ads ----

    /** talking/submit (content) and talking/complain (id: the user complained about, wid, content): printed. */
    private JSONObject talk(Req r) {
        User u = me(r);
        String content = r.p.getOrDefault("content", "").trim();
        check(!content.isEmpty(), FAILURE, "内容不能为空");
        String about = (r.p.containsKey("id") ? " about " + user(r, "id", false).phone : "")
                + (r.p.containsKey("wid") ? " on waybill " + waybill(r, "wid", FAILURE).code : "");
        log((r.p.containsKey("id") ? "complaint" : "feedback") + " from " + u.phone + about + ": " + content);
        return null;
    }

    /** launch / notice / banner: the data file if it is newer than the "update" sent, else -1 (keep yours). */
    private JSONObject adFile(Req r, String name) {
        JSONObject o = readData(name);
        check(o != null && o.getLongValue("update") > num(r, "update", 0L), FAILURE, "没有更新");
        return o;
    }

    private JSONObject appInfo(Req r) {
        JSONObject o = readData("appinfo.json");
        check(o != null, APPINFO_NOCONFIG, "没有配置");
        o.put("newer", !o.getString("version").equals(r.p.get("currentVersion")));
        return o;
    }

    private JSONObject readData(String name) {
        try {
            return JSON.parseObject(new String(Files.readAllBytes(dataDir.resolve(name)), UTF_8));
        } catch (IOException e) {
            return null;
        }
    }

    // ---- helpers ----

    private static void check(boolean ok, int state, String mag) {
        if (!ok) {
            throw new Fail(state, mag);
        }
    }

    private User user(String phone, int type) {
        User u = new User();
        u.id = users.size() + 1;
        u.phone = phone;
        u.type = type;
        users.add(u);
        return u;
    }

    private static <T> T find(List<T> from, Predicate<T> p) {
        return from.stream().filter(p).findFirst().orElse(null);
    }

    private static <T> List<T> filter(List<T> from, Predicate<T> p) {
        return from.stream().filter(p).collect(Collectors.toList());
    }

    /** {key: the rows of page "page" (from 0) of "count", end: true when no rows follow}. */
    private static <T> JSONObject page(String key, List<T> all, Function<T, JSONObject> row, Req r) {
        int count = Math.max(1, Math.min(100, num(r, "count", 10))), page = Math.max(0, num(r, "page", 0));
        int from = (int) Math.min((long) page * count, all.size()), to = Math.min(from + count, all.size());
        return obj(key, new JSONArray(all.subList(from, to).stream().map(row).collect(Collectors.<Object>toList())),
                "end", to >= all.size());
    }

    private static Place place(Req r, String prefix) {
        Place p = new Place();
        p.code = num(r, prefix + "code", 0);
        p.city = r.p.get(prefix + "city");
        p.lon = dnum(r, prefix + "lon");
        p.lat = dnum(r, prefix + "lat");
        p.name = r.p.get(prefix + "name");
        return p;
    }

    /** Keeps an uploaded part (served by its relative path); null when absent, state 0xff06 when too big. */
    private String upload(Req r, String key, String stem) {
        byte[] data = r.files.get(key);
        check(!r.tooBig && (data == null || data.length <= MAX_FILE), BIGDATA, "文件过大");
        if (data == null || data.length == 0) {
            return null;
        }
        String rel = "upload/" + stem + "_" + hex(4) + (r.fileNames.get(key).toLowerCase(Locale.ROOT).endsWith(".png") ? ".png" : ".jpg");
        uploads.put(rel, data);
        return rel;
    }

    private static String phone(Req r) {
        String phone = r.p.getOrDefault("phone", "");
        check(phone.matches("1\\d{10}"), NOPHONE, "手机号无效");
        return phone;
    }

    private static int type(Req r) {
        int type = num(r, "type", -1);
        check(type == 0 || type == 1, NOTYPE, "用户类型无效");
        return type;
    }

    private static int num(Req r, String key, int def) {
        return (int) num(r, key, (long) def);
    }

    private static long num(Req r, String key, long def) {
        String v = r.p.getOrDefault(key, "").trim();
        try {
            return v.isEmpty() ? def : v.matches("-?\\d+") ? Long.parseLong(v) : (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new Fail(FAILURE, "参数无效: " + key);
        }
    }

    private static double dnum(Req r, String key) {
        String v = r.p.getOrDefault(key, "").trim();
        try {
            return v.isEmpty() ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new Fail(FAILURE, "参数无效: " + key);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    /** One curl command that releases a waybill (Beijing -> Shanghai, loading tomorrow) as the demo shipper. */
    String releaseCurl() {
        return "curl -s -b 'ticket=" + demoTicket + "' -d loadtime=" + (System.currentTimeMillis() + 86_400_000L)
                + " -d bcode=110105 --data-urlencode bcity=北京市 -d blon=116.443 -d blat=39.921"
                + " --data-urlencode bname=朝阳区建国路 -d ecode=310115 --data-urlencode ecity=上海市"
                + " -d elon=121.544 -d elat=31.221 --data-urlencode ename=浦东新区 -d type=1 -d mode=0"
                + " -d count=12 -d vtype=1 -d vlength=1 -d money=3000 --data-urlencode remark=整车"
                + " " + base + "api/waybill/release";
    }
}
