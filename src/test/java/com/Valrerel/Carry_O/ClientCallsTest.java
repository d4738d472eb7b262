/*
 * Calls the client classes directly against the test server and checks the result code in what and
 * the payload in obj of TestSupport.call's result. Tests switch the session with TestSupport.login
 * between shipper and driver phones, so carried logs in as each party before its step: release and
 * select as the shipper, grab as the driver, finish as the shipper again. The last test points the
 * clients first at no server and then at a local HttpServer that answers with HTML, and both runs
 * must end in -1 with the same network toast.
 */
package com.Valrerel.Carry_O;

import com.Valrerel.Carry_O.Client.AdClient;
import com.Valrerel.Carry_O.Client.PayClient;
import com.Valrerel.Carry_O.Client.TalkingClient;
import com.Valrerel.Carry_O.Client.UserClient;
import com.Valrerel.Carry_O.Client.WaybillClient;
import com.Valrerel.Carry_O.controller.UserController;
import com.Valrerel.Carry_O.model.AddressInfo;
import com.Valrerel.Carry_O.model.DateBuilder;
import com.Valrerel.Carry_O.model.MatchState;
import com.Valrerel.Carry_O.model.ShipperEntity;
import com.Valrerel.Carry_O.model.User;
import com.Valrerel.Carry_O.model.Waybill;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.Valrerel.Carry_O.TestSupport.call;
import static com.Valrerel.Carry_O.TestSupport.verifiedDriver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The client calls no screen makes, through the clients against the server stand-in, and the error
 * paths BaseClient.onReturnCheck / checkState hand on (network, bad data).
 */
@RunWith(RobolectricTestRunner.class)
public class ClientCallsTest {

    /**
     * The toast that both a missing server and an unreadable reply must end in.
     */
    private static final String NET_ERROR = "网络错误了,请检查您的网络连接后重试.";

    @Test
    public void shipperReleasesSelectsCancelsAndQueriesWaybills() {
        int driver = verifiedDriver("13800009102");
        // The shipper phone is verified through the same helper, and its returned id is what the
        // queried waybill must name as its user.
        int shipper = verifiedDriver("13800009101");
        WaybillClient client = new WaybillClient();
        // Leaves w finished, in state 7, with this shipper and driver.
        Waybill w = carried("13800009101", "13800009102", driver, 800);
        Waybill open = waybill(500);
        // release fills the id and state into the object passed in, as the asserts on open show.
        assertEquals(0, call(r -> client.release(open, r)).what.intValue());
        // The later release gets a larger id than the earlier one.
        assertTrue(open.getId() > w.getId());
        assertEquals(0, open.getState());
        assertEquals(0, call(r -> client.cancel(open, r)).what.intValue());
        // Cancelling sets state 8 on the local object.
        assertEquals(8, open.getState());

        // Queried again from the server, the finished waybill keeps state 7 and names both
        // parties.
        Waybill got = (Waybill) call(r -> client.queryWaybill(w.getId(), r)).obj;
        assertEquals(7, got.getState());
        assertEquals(shipper, got.getUser().getId());
        assertEquals(driver, got.getDriver().getId());
    }

    @Test
    public void fundAccountAndWithdrawMoveTheBalanceToFrozen() {
        int driver = verifiedDriver("13800009104");
        verifiedDriver("13800009103");
        carried("13800009103", "13800009104", driver, 2500);
        TestSupport.login("13800009104");
        UserClient client = UserController.getInstance().getUserClient();
        User me = UserController.getInstance().getUserInfo();
        // fundAccount writes balance and frozen into the logged-in user object; the 2500 freight
        // of the finished waybill shows up as balance.
        assertEquals(0, call(client::fundAccount).what.intValue());
        assertEquals("2500.0/0.0", me.getBalance() + "/" + me.getFrozen());
        assertEquals(0, call(client::withdraw).what.intValue());
        me.setFrozen(0);                                            // read back what the stand-in keeps
        assertEquals(0, call(client::fundAccount).what.intValue());
        // After withdraw the whole 2500 has moved from balance to frozen.
        assertEquals("0.0/2500.0", me.getBalance() + "/" + me.getFrozen());
        // With balance 0 a second withdraw gets STATE_WITHDRAW_NOMONEY.
        assertEquals(UserClient.STATE_WITHDRAW_NOMONEY, call(client::withdraw).what.intValue());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void driversAreFoundByRouteLocationAndVehicleType() {
        int driver = verifiedDriver("13800009105");
        AddressInfo wuhan = new AddressInfo().setCode(420100).setCity("武汉").setLatitude(30.5928).setLongitude(114.3055).setName("江汉区");
        AddressInfo guangzhou = new AddressInfo().setCode(440100).setCity("广州");
        // The driver publishes a route from 武汉 to 广州, which each search below must find.
        assertEquals(0, call(r -> UserController.getInstance().releaseNow(wuhan, guangzhou, r)).what.intValue());
        UserClient client = UserController.getInstance().getUserClient();

        // A begin code of 420000 still finds the release begun at 420100, and its begin keeps the
        // exact code and name.
        MatchState found = find((List<User>) call(r -> client.conditionFind(420000, 440100, 1, 2, 100, 0, r)).obj, driver);
        assertEquals(420100, found.getReleaseBegin().getCode());
        assertEquals("江汉区", found.getReleaseBegin().getName());
        assertEquals(440100, found.getReleaseEnd().getCode());
        assertNotNull(found.getVehicle());
        // locationFind takes longitude before latitude; the point lies close to the released 江汉区
        // coordinates.
        assertNotNull(find((List<User>) call(r -> client.locationFind(114.31, 30.6, 100, 0, r)).obj, driver));
        assertNotNull(find((List<User>) call(r -> client.getVehicle(0, 1, 100, 0, r)).obj, driver));
    }

    @Test
    public void pushWaybillAndProfilesOfShipperAndOwner() {
        int driver = verifiedDriver("13800009106");
        // The fields go raw to releaseAsShipper, with a load time one day ahead and money 100.
        int wid = TestSupport.releaseAsShipper(Map.of("loadtime", String.valueOf(System.currentTimeMillis() + 86400000L),
                "bcode", "110000", "ecode", "310000", "money", "100"));
        UserClient client = UserController.getInstance().getUserClient();
        assertEquals(0, call(r -> client.pushWaybill(driver, wid, r)).what.intValue());
        List<String> pushes = TestSupport.server().pushes("13800009106");
        // The test server records pushes per phone; the last one's data.id must be this waybill.
        assertEquals(wid, JSON.parseObject(pushes.get(pushes.size() - 1)).getJSONObject("data").getIntValue("id"));

        int shipper = ((Waybill) call(r -> new WaybillClient().queryWaybill(wid, r)).obj).getUser().getId();
        // The shipper's id is not a driver's, so the push is refused with
        // STATE_PUSHWAYBILL_NODRIVER.
        assertEquals(UserClient.STATE_PUSHWAYBILL_NODRIVER, call(r -> client.pushWaybill(shipper, wid, r)).what.intValue());
        ShipperEntity s = (ShipperEntity) call(r -> client.queryShipper(shipper, r)).obj;
        assertEquals(3, s.getVerifyState());
        assertEquals("演示货主", s.getVerifyName());
        MatchState owner = (MatchState) call(r -> client.queryOwner(driver, r)).obj;
        assertEquals("13800009106", owner.getPhone());
        assertEquals("测试司机", owner.getVerifyName());
        assertNotNull(owner.getVehicle());
    }

    @Test
    public void payOrdersOfBothChannels() {
        TestSupport.login("13800009107");
        PayClient pay = new PayClient();
        // The Alipay channel returns an order string starting with out_trade_no=, while the WeChat
        // channel returns a PayReq.
        TestSupport.Result ali = call(r -> pay.toPayMent(PayClient.TYPE_PAY_ALI, r));
        assertEquals(0, ali.what.intValue());
        assertTrue(((String) ali.obj).startsWith("out_trade_no="));
        PayReq req = (PayReq) call(r -> pay.toPayMent(PayClient.TYPE_PAY_WX, r)).obj;
        assertTrue(req.prepayId.startsWith("prepay_"));
        assertEquals("Sign=WXPay", req.packageValue);
    }

    @Test
    public void appInfoAndFeedback() {
        JSONObject info = (JSONObject) call(r -> new AdClient().appInfo(r)).obj;
        assertEquals("1.0.0", info.getString("version"));
        TestSupport.login("13800009108");
        assertEquals(0, call(r -> new TalkingClient().submit("地图加载慢", r)).what.intValue());
    }

    @Test
    public void networkErrorAndBadDataFailWithTheNetworkToast() throws Exception {
        // Port 0 lets the system choose a free port, read back later through getAddress.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", ex -> {
            // Six bytes are declared and exactly six are sent, so the reply arrives whole but is
            // HTML where the client expects JSON.
            ex.sendResponseHeaders(200, 6);
            ex.getResponseBody().write("<html>".getBytes());
            ex.close();
        });
        bad.start();
        TestSupport.Body failsWithTheToast = () -> {
            // Reset so the second run cannot be satisfied by the first run's toast.
            ShadowToast.reset();
            assertEquals(-1, call(r -> new TalkingClient().submit("x", r)).what.intValue());
            TestSupport.awaitToast(NET_ERROR);
        };
        try {
            TestSupport.withoutServer(failsWithTheToast);
            TestSupport.withServer("http://127.0.0.1:" + bad.getAddress().getPort(), failsWithTheToast);
        } finally {
            bad.stop(0);
        }
    }

    // ---- helpers ----

    private static Waybill waybill(double money) {
        // A waybill due one day from now on a fixed 北京 to 上海 route; only the freight varies.
        return new Waybill().setDate(new DateBuilder().setDate(new Date(System.currentTimeMillis() + 86400000L)))
                .setBeginAddress(new AddressInfo().setCode(110000).setCity("北京").setLatitude(39.9042).setLongitude(116.4074).setName("东城区"))
                .setEndAddress(new AddressInfo().setCode(310000).setCity("上海").setLatitude(31.2304).setLongitude(121.4737).setName("黄浦区"))
                .setCargoTypeId(1).setAmount(12).setVehicleTypeId(1).setLengthTypeId(1).setFreight(money).setRemark("整车");
    }

    /** Released by the (verified) shipper phone, grabbed by the driver, selected and finished: state 7. */
    private static Waybill carried(String shipperPhone, String driverPhone, int driver, double money) {
        WaybillClient client = new WaybillClient();
        Waybill w = waybill(money);
        TestSupport.login(shipperPhone);
        assertEquals(0, call(r -> client.release(w, r)).what.intValue());
        TestSupport.login(driverPhone);
        assertEquals(0, call(r -> client.grab(w, r)).what.intValue());
        TestSupport.login(shipperPhone);
        assertEquals(0, call(r -> client.selectDriver(w, driver, r)).what.intValue());
        // selectDriver moves the local object to state 4 and finish moves it to 7.
        assertEquals(4, w.getState());
        assertEquals(0, call(r -> client.finish(w, r)).what.intValue());
        assertEquals(7, w.getState());
        return w;
    }

    private static MatchState find(List<User> users, int id) {
        // Returns null when no user has the id, so find also serves as a presence check; the match
        // is cast to MatchState.
        return (MatchState) users.stream().filter(u -> u.getId() == id).findFirst().orElse(null);
    }
}
