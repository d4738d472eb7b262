/*
 * Drives the driver-side cargo screens through Robolectric against the test server. Each test
 * first releases waybills as the shipper with release, which lays its key/value pairs over a fixed
 * set of defaults. It then builds the screen under test and steps through it with clicks,
 * hand-built intents and polling awaits. Pickers run as real activities, and their result intent
 * is fed back to the caller with receiveResult, so the caller goes through the same return path as
 * a user round trip. Location comes from ApplicationEx.setLocation or
 * LocationClient.setMockLocation, and noLocation clears both after every test so no test inherits
 * another's position.
 */
package com.Valrerel.Carry_O;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.Valrerel.Carry_O.Activity.*;
import com.Valrerel.Carry_O.Client.WaybillClient;
import com.Valrerel.Carry_O.Expand.ApplicationEx;
import com.Valrerel.Carry_O.cache.FileUtils;
import com.Valrerel.Carry_O.controller.UserController;
import com.Valrerel.Carry_O.dao.WaybillDao;
import com.Valrerel.Carry_O.model.*;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.*;

import okhttp3.OkHttpClient;

import static com.Valrerel.Carry_O.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Find cargo, the position / type pickers, the nearby map, the waybill detail and its actions against
 * the server stand-in; and the rules under them (paging size/10, the grabber-id check,
 * state -> buttons, the unread badge).
 */
@RunWith(RobolectricTestRunner.class)
public class CargoTest {

    /**
     * Runs after every test, so a location set by one test cannot give the no-location test a
     * start city.
     */
    @After
    public void noLocation() {
        LocationClient.setMockLocation(null);
        ApplicationEx.setLocation(null);
    }

    @Test
    public void findCargoFromMainPagesFiltersAndRefreshesOnReturn() throws Exception {
        // Twelve waybills: only the first has vtype 2, vlength 1 and count 12.5, so the type and
        // length filters below narrow the list to exactly that one row, and twelve is one page of
        // ten plus a second page of two.
        for (int i = 0; i < 12; i++) {
            release("bcode", "440600", "bname", "禅城" + i, "vtype", i == 0 ? "2" : "3", "vlength", i == 0 ? "1" : "3", "count", i == 0 ? "12.5" : "12");
        }
        // The location is set before any screen is built, so CargoActivity can take its start from
        // it; 佛山 is the default bcity of release.
        ApplicationEx.setLocation(location(23.02, 113.12, "138"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.activity_main_cargo).performClick();
        // CargoActivity is built from the intent MainActivity recorded, so it gets whatever extras
        // the main screen put on it.
        CargoActivity cargo = Robolectric.buildActivity(CargoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = cargo.findViewById(R.id.activity_cargo_xrecyclerview);
        // Only ten rows arrive on the first load even though twelve waybills match.
        awaitRows(list, 10);
        assertEquals(list.getWidth(), list.findViewHolderForAdapterPosition(0).itemView.getWidth());  // a row fills the list
        assertEquals("佛山", text(cargo, R.id.activity_cargo_begin_text));
        // Asking for more after ten rows adds the remaining two, so the adapter grows to twelve
        // rather than being replaced.
        cargo.onLoadMore();                                          // page 10/10 = 1
        awaitRows(list, 12);

        // Row 0 has not been opened yet, so its unread mark shows; badge gives -1 when the row has
        // no view holder, which fails this check instead of passing it.
        assertEquals(View.VISIBLE, badge(list));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(cargo).getNextStartedActivity();
        // Opening a waybill from the list passes type 10 to the detail, the same value the nearby
        // map passes.
        assertEquals(10, detail.getExtras().getInt("type"));
        // No result data is handed back; even a cancelled return must redraw the list for the
        // badge to change.
        shadowOf(cargo).receiveResult(detail, Activity.RESULT_CANCELED, null);
        TestSupport.await(() -> badge(list) == View.GONE);           // read, redrawn on return

        // 高栏 matches vtype 2, which only the first waybill has, so one row remains and its cargo
        // text carries the 12.5 count.
        pick(cargo, R.id.activity_cargo_type, VTypeActivity.class, "高栏");
        awaitRows(list, 1);
        assertTrue(text(list.getChildAt(0), R.id.fragment_waybill_recyclerview_item_cargo_text).contains("12.5吨"));
        // 不限 clears the type filter, and the list is back to a first page of ten.
        pick(cargo, R.id.activity_cargo_type, VTypeActivity.class, "不限");
        awaitRows(list, 10);
        // 4.2米 matches vlength 1, which only the first waybill has, since the others were released
        // with 3.
        pick(cargo, R.id.activity_cargo_length, LengthActivity.class, "4.2米");
        awaitRows(list, 1);
        cargo.findViewById(R.id.activity_cargo_end).performClick();  // Cargo's mode 3: the city is the answer
        Intent in = shadowOf(cargo).getNextStartedActivity();
        // The picker is built from the intent CargoActivity started, so it receives the caller's
        // mode in its extras.
        PositionActivity position = Robolectric.buildActivity(PositionActivity.class, in).setup().get();
        choose(position, "湖北");
        choose(position, "武汉");
        assertEquals(3, ((AddressInfo) shadowOf(position).getResultIntent().getSerializableExtra("entity")).getType());
        // The returned end city, 武汉, matches no released waybill, because all of them keep the
        // default ecode 310000, so the list empties and the tip view appears.
        shadowOf(cargo).receiveResult(in, shadowOf(position).getResultCode(), shadowOf(position).getResultIntent());
        TestSupport.await(() -> cargo.findViewById(R.id.general_tip_root).getVisibility() == View.VISIBLE);
        assertEquals("该路线没有找到货源诶~ 武汉", text(cargo, R.id.general_tip_text) + " " + text(cargo, R.id.activity_cargo_end_text));
        // The nearby entry is only checked by the class it starts; the screen is not built here.
        cargo.findViewById(R.id.activity_cargo_circum).performClick();
        assertEquals(CircumActivity.class.getName(), shadowOf(cargo).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutALocationFindCargoAsksForAStart() {
        // No location is set here, because noLocation cleared it, so both building the screen and
        // asking for more raise a toast: two in all, the latest asking for a start point.
        Robolectric.buildActivity(CargoActivity.class).setup().get().onLoadMore();
        assertEquals("自动定位失败,请先设置搜索起点,谢谢.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        ApplicationEx.setLocation(location(30.0, 120.0, "999"));      // a city the data lacks: no start either
        Robolectric.buildActivity(CargoActivity.class).setup();
        // A third toast is counted, so a city code the data lacks ends the same way as having no
        // location.
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void positionPickerStepsBackAndKeepsTheCallersMode() {
        // The picker is opened with type 1 and flag 1, and the answer must carry both back
        // unchanged.
        PositionActivity p = Robolectric.buildActivity(PositionActivity.class,
                with(PositionActivity.class, "entity", new AddressInfo().setType(1).setFlag(1))).setup().get();
        TextView button = p.findViewById(R.id.activity_position_button);
        View back = p.findViewById(R.id.activity_position_back);
        choose(p, "北京");                                            // a municipality goes to the map at once
        assertEquals("地图", button.getText().toString());
        back.performClick();                                          // and back to the provinces
        choose(p, "湖北");
        choose(p, "武汉");
        back.performClick();                                          // back to the cities of 湖北
        choose(p, "武汉");
        // With a city chosen, the button leads to the confirm step, which names the city.
        button.performClick();
        assertEquals("确定 武汉", button.getText() + " " + text(p, R.id.fragment_confirm_name));
        // Going back from the confirm step leaves the map showing, and a tap on 武汉's coordinates
        // ends the picker with its answer.
        back.performClick();
        tap(p.findViewById(R.id.fragment_map_mapview), 30.5928, 114.3055);
        AddressInfo got = (AddressInfo) shadowOf(p).getResultIntent().getSerializableExtra("entity");
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        // The code 420100 comes from the chosen city, while type and flag are the caller's 1 and
        // 1.
        assertEquals("420100 1 1", got.getCode() + " " + got.getType() + " " + got.getFlag());
        // A tolerance of 0.01 because the tap is turned into pixels and back, which loses
        // precision.
        assertEquals(30.5928, got.getLatitude(), 0.01);
    }

    @Test
    public void cargoTypePickerHasItsAnyRowOnlyWhenAllowed() {
        // Without anyAllowed the first row is 普货 and there are nine rows; allowing it puts the 不限
        // row first, making ten.
        assertEquals(9, rows(ctype(new CargoType()), R.id.activity_type_recycleview, "普货"));
        CTypeActivity any = ctype(new CargoType().setAnyAllowed(true));
        assertEquals(10, rows(any, R.id.activity_type_recycleview, "不限"));
        clickText(any, "不限");
        CargoType got = (CargoType) shadowOf(any).getResultIntent().getSerializableExtra("entity");
        // The any row answers with id 0 and keeps the anyAllowed flag set.
        assertTrue(got.getId() == 0 && got.isAnyAllowed());
    }

    @Test
    public void nearbyMapMarksEachWaybillAndOpensItsDetail() throws Exception {
        // Only the first waybill's id is kept; its count and money are set so the detail extras
        // can be checked against them.
        int near = release("bcode", "320102", "bname", "玄武区", "blat", "32.0507", "blon", "118.7979", "count", "12.5", "money", "800.5");
        release("bcode", "320105", "bname", "建邺区", "blat", "32.004", "blon", "118.7318");
        LocationClient.setMockLocation(location(32.0603, 118.7969, "315"));
        ActivityController<CircumActivity> screen = Robolectric.buildActivity(CircumActivity.class).setup();
        CircumActivity c = screen.get();
        ImageView mode = c.findViewById(R.id.activity_circum_location_imageview);
        TestSupport.await(() -> icon(mode) == R.drawable.general_mapview_location);    // markers fitted: NORMAL
        MapView map = c.findViewById(R.id.activity_circum_mapview);
        // The tap lands on the 玄武区 begin point, so the info card shows that waybill and not the
        // 建邺区 one.
        tap(map, 32.0507, 118.7979);
        assertEquals(View.VISIBLE, c.findViewById(R.id.activity_circum_info).getVisibility());
        assertEquals("玄武区", text(c, R.id.activity_circum_info_begin_text));
        c.findViewById(R.id.activity_circum_info).performClick();
        Intent detail = shadowOf(c).getNextStartedActivity();
        Waybill shown = (Waybill) detail.getSerializableExtra("entity");
        // The detail receives the same waybill, with count and money carried through as amount and
        // freight.
        assertEquals(near + " 12.5 800.5", shown.getId() + " " + shown.getAmount() + " " + shown.getFreight());
        assertEquals(10, detail.getExtras().getInt("type"));
        // Each click on the location control moves the mode on; from the normal icon three clicks
        // show follow, compass, then follow again.
        for (int expected : new int[]{R.drawable.general_mapview_follow, R.drawable.general_mapview_compass, R.drawable.general_mapview_follow}) {
            c.findViewById(R.id.activity_circum_location).performClick();
            assertEquals(expected, icon(mode));
        }

        c.findViewById(R.id.activity_circum_refresh).performClick();   // left before the answer: the map is not redrawn
        screen.pause().stop().destroy();
        // The shared OkHttp client is read by reflection so the test can wait until the refresh
        // call has ended; checking the icon earlier could pass before the answer arrives.
        OkHttpClient http = ReflectionHelpers.getField(FileUtils.getInstance(), "client");
        TestSupport.await(() -> http.dispatcher().runningCallsCount() == 0);
        // The icon stays at follow, where the last click left it.
        assertEquals(R.drawable.general_mapview_follow, icon(mode));
    }

    @Test
    public void detailShowsItsNamesMarksReadAndGrabAnswersEachCode() throws Exception {
        // The driver's own id is kept so it can be put into the grabber ids below.
        int me = verifiedDriver("13800066601");
        // Money 0 and a blank remark make the detail fall back to 面议 and 无备注信息.
        Waybill w = query(release("bcode", "420106", "bcity", "武汉", "bname", "武昌区", "type", "3", "mode", "1",
                "vtype", "2", "vlength", "3", "money", "0", "remark", " ", "count", "12.5"));
        // Only building the detail screen marks the waybill read in WaybillDao.
        assertFalse(WaybillDao.getInstance().isRead(w));
        CInfoActivity a = detail(w, 10);
        assertTrue(WaybillDao.getInstance().isRead(w));
        int[] ids = {R.id.activity_cinfo_bcity_text, R.id.activity_cinfo_baddr_text, R.id.activity_cinfo_contact_text, R.id.activity_cinfo_ctype_text,
                R.id.activity_cinfo_ccount_text, R.id.activity_cinfo_money_text, R.id.activity_cinfo_remark_text,
                R.id.activity_cinfo_vtype_text, R.id.activity_cinfo_vlength_text, R.id.activity_cinfo_operation};
        StringBuilder shown = new StringBuilder();
        for (int id : ids) shown.append(text(a, id)).append('|');
        // The ten texts are joined with '|' so that one comparison covers every field, and the
        // vtype 2 and vlength 3 ids show as 高栏 and 6.8米.
        assertEquals("湖北 - 武汉|武昌区|演示货主|建材|12.5 方|面议|无备注信息|高栏|6.8米|抢单|", shown.toString());

        // assertToast clicks the operation button and waits for the toast, so each such call below
        // is one grab attempt.
        assertToast(a, "抢单成功,请等待货主选择.");
        assertTrue(a.isFinishing() && shadowOf(a).getResultCode() == Activity.RESULT_OK);
        assertToast(detail(w.setGrabberIds(null), 10), "抢单已经成功,请等待货主选择.");    // 61448: grabbed meanwhile
        a = detail(w.setGrabberIds("7 , " + me + ","), 10);                             // the own id is found here
        assertToast(a, "您已抢过这个货单,请等待货主选择.");
        // Unlike a successful grab, this answer leaves the screen open.
        assertFalse(a.isFinishing());
        // A fresh waybill that the shipper cancels before anyone grabs it, so the server refuses
        // the grab.
        Waybill gone = query(release("bcode", "420106"));
        asShipper("cancel", "id", gone.getId());
        assertToast(detail(gone, 10), "抢单失败.\n错误码:0xF00F");                      // 61455
        TestSupport.login("13800066602");                                               // not verified on the server
        // The cached user claims verify state 3 while the server has not verified this phone, so
        // the grab fails with code -1.
        UserController.getInstance().getUserInfo().setVerifyState(3);
        assertToast(detail(w.setGrabberIds(null), 10), "抢单失败,请等待重试.");          // -1
    }

    @Test
    public void finishIsConfirmedOnceAndStatesSixAndEightLockTheButton() throws Exception {
        // carried returns the waybill in state 4 with this driver chosen, and type 4 makes the
        // operation button offer finishing.
        Waybill w = carried(verifiedDriver("13800066603"));
        CInfoActivity a = detail(w, 4);
        assertEquals("完成运单", text(a, R.id.activity_cinfo_operation));
        confirmFinish(a, "发起成功,请等待货主同意.");
        assertTrue(a.isFinishing());
        confirmFinish(detail(w.setState(4), 4), "运单状态已经更新,请刷新后重试.");      // 61457: a stale copy
        // The re-queried copy holds the state after the first finish, and in that state the
        // operation button is hidden.
        assertEquals(View.GONE, detail(query(w.getId()), 4).findViewById(R.id.activity_cinfo_operation).getVisibility());
        int id = release("bcode", "110105");
        asShipper("cancel", "id", id);
        // A cancelled waybill opened with type 6 hides the call button, and its operation only
        // shows a toast.
        a = detail(query(id), 6);
        assertEquals(View.GONE, a.findViewById(R.id.activity_cinfo_call).getVisibility());
        assertEquals("已被取消", text(a, R.id.activity_cinfo_operation));
        assertToast(a, "该运单已取消,禁止操作.");
    }

    @Test
    public void finishedWaybillIsEvaluatedComplainedCalledMappedAndItsShipperShown() throws Exception {
        Waybill w = carried(verifiedDriver("13800066604"));
        // Once the shipper finishes it, the fresh copy opened with type 6 offers mutual
        // evaluation.
        asShipper("finish", "id", w.getId());
        CInfoActivity a = detail(w = query(w.getId()), 6);
        assertEquals("互相评价", text(a, R.id.activity_cinfo_operation));
        a.findViewById(R.id.activity_cinfo_operation).performClick();
        EvaluateActivity e = Robolectric.buildActivity(EvaluateActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((RatingBar) e.findViewById(R.id.activity_evaluate_ratingbar)).setRating(4);
        e.findViewById(R.id.activity_evaluate_submit).performClick();
        awaitToast("评价成功.");
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        // The rating of 4 is read back from the server as the grade of the first comment.
        assertEquals(4, query(w.getId()).getComments().get(0).getGrade());

        a.findViewById(R.id.activity_cinfo_complain).performClick();
        ComplainActivity complain = Robolectric.buildActivity(ComplainActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((TextView) complain.findViewById(R.id.activity_complain_edittext)).setText("迟迟不付款");
        complain.findViewById(R.id.activity_complain_submit).performClick();
        awaitToast("提交成功,感谢您的反馈.");
        a.findViewById(R.id.activity_cinfo_call).performClick();
        // The call button dials the shipper's phone.
        assertEquals("tel:13900000000", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.activity_cinfo_map).performClick();
        JourneyActivity j = Robolectric.buildActivity(JourneyActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        MapStatus s = ((MapView) j.findViewById(R.id.activity_journey_mapview)).getMap().getMapStatus();
        assertEquals((39.921 + 31.2304) / 2, s.target.latitude, 1e-6);                // fitted to begin and end
        a.findViewById(R.id.activity_cinfo_uinfo).performClick();
        Intent uinfo = shadowOf(a).getNextStartedActivity();
        assertEquals(UInfoActivity.class.getName(), uinfo.getComponent().getClassName());
        // UInfoActivity receives the waybill's shipper as a ShipperEntity.
        assertEquals(w.getUser().getId(), ((ShipperEntity) uinfo.getSerializableExtra("entity")).getId());
    }

    // ---- helpers ----

    private static int release(String... kv) throws Exception {
        // Puts made later win, so any key given in kv replaces its default.
        Map<String, String> f = new HashMap<>();
        // The load time is one day (86400000 ms) after now; the default route runs from 佛山 to 上海
        // 黄浦区.
        String[] defaults = {"loadtime", String.valueOf(System.currentTimeMillis() + 86400000L), "blat", "23.02", "blon", "113.12",
                "bcity", "佛山", "ecode", "310000", "ecity", "上海", "ename", "黄浦区", "elat", "31.2304", "elon", "121.4737",
                "type", "1", "count", "12", "vtype", "1", "vlength", "1", "money", "800"};
        // Defaults go first and kv second; kv must alternate key and value.
        for (String[] a : new String[][]{defaults, kv}) {
            for (int i = 0; i < a.length; i += 2) f.put(a[i], a[i + 1]);
        }
        return releaseAsShipper(f);
    }

    /** A waybill of the demo shipper, grabbed by this driver and given to him (state 4). */
    private static Waybill carried(int driver) throws Exception {
        // The current user grabs it, the shipper selects him by wid and oid, and the waybill is
        // queried again so the result holds the server's state and not the local copy.
        Waybill w = query(release("bcode", "110105", "bname", "朝阳区", "blat", "39.921", "blon", "116.443"));
        call(r -> new WaybillClient().grab(w, r));
        asShipper("selectdriver", "wid", w.getId(), "oid", driver);
        return query(w.getId());
    }

    private static Waybill query(int id) {
        // Returns the server's copy, so locally set fields such as grabber ids or state are
        // replaced by what the server holds.
        return (Waybill) call(r -> new WaybillClient().queryWaybill(id, r)).obj;
    }

    private static CInfoActivity detail(Waybill w, int type) {
        return Robolectric.buildActivity(CInfoActivity.class, with(CInfoActivity.class, "entity", w, "type", type)).setup().get();
    }

    private static CTypeActivity ctype(CargoType given) {
        return Robolectric.buildActivity(CTypeActivity.class, with(CTypeActivity.class, "entity", given)).setup().get();
    }

    private static Intent with(Class<?> c, Object... kv) {
        Bundle b = new Bundle();
        // Keys and values alternate; each value goes in through putSerializable, so it must be
        // Serializable, as Integer, Waybill and the model entities used here are.
        for (int i = 0; i < kv.length; i += 2) b.putSerializable((String) kv[i], (Serializable) kv[i + 1]);
        return new Intent(RuntimeEnvironment.getApplication(), c).putExtras(b);
    }

    private static BDLocation location(double lat, double lon, String city) {
        // Only latitude, longitude and city code are set; the city code alone decides whether the
        // cargo screen finds a start city.
        BDLocation l = new BDLocation();
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setCityCode(city);
        return l;
    }

    /** Clicks the condition cell, picks the row in the picker it opens and hands the answer back. */
    private static void pick(CargoActivity cargo, int cell, Class<? extends Activity> picker, String row) {
        cargo.findViewById(cell).performClick();
        Intent in = shadowOf(cargo).getNextStartedActivity();
        Activity p = Robolectric.buildActivity(picker, in).setup().get();
        clickText(p, row);
        // The picker's own result code and intent are returned under the intent the cargo screen
        // started, so the screen receives a normal activity result.
        shadowOf(cargo).receiveResult(in, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    private static void clickText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string; the first match is
        // taken, and get(0) throws when no view shows it.
        View v = found.get(0);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    private static int rows(Activity a, int list, String first) {
        RecyclerView rv = a.findViewById(list);
        // The first laid-out row's first child must show the expected text, while the count comes
        // from the adapter and not from the laid-out rows.
        assertEquals(first, ((TextView) ((ViewGroup) rv.getChildAt(0)).getChildAt(0)).getText().toString());
        return rv.getAdapter().getItemCount();
    }

    private static void choose(PositionActivity p, String name) {
        ListView list = p.findViewById(R.id.fragment_province_listview);
        // Items are compared with equals against the name, so the list's items must be the names
        // as strings; performItemClick with a null view still fires the item listener for position
        // i.
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail(name + " not listed");
    }

    /** Taps the stand-in map at this point (2^zoom px per degree around the centre). */
    private static void tap(MapView v, double lat, double lon) {
        MapStatus s = v.getMap().getMapStatus();
        double k = Math.pow(2, s.zoom);
        // Each degree is 2^zoom pixels away from the view centre, and a view not yet measured
        // counts as 480×800; at zoom 10 a point 0.01° east lands about 10 px right of centre.
        float x = (float) ((v.getWidth() > 0 ? v.getWidth() : 480) / 2 + (lon - s.target.longitude) * k);
        // Latitude grows upward while screen y grows downward, hence the minus.
        float y = (float) ((v.getHeight() > 0 ? v.getHeight() : 800) / 2 - (lat - s.target.latitude) * k);
        // A down and an up at the same point make a tap and not a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static int icon(ImageView image) {
        // The resource id the drawable was created from, so map modes are compared by their icon.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static int badge(RecyclerView list) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // -1 when row 0 has no view holder, for example before layout, so awaits keep polling
        // rather than reading a missing view.
        return row == null ? -1 : row.itemView.findViewById(R.id.fragment_waybill_recyclerview_item_noread).getVisibility();
    }

    private static void awaitRows(RecyclerView list, int n) {
        // Waits for exactly n items; a count that skips past n never satisfies it.
        TestSupport.await(() -> list.getAdapter().getItemCount() == n);
    }

    private static void confirmFinish(CInfoActivity a, String toast) {
        a.findViewById(R.id.activity_cinfo_operation).performClick();
        // The latest dialog is the finish confirmation, and only its positive button leads to the
        // toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.general_dialog_positive).performClick();
        awaitToast(toast);
    }

    private static void assertToast(CInfoActivity a, String toast) {
        a.findViewById(R.id.activity_cinfo_operation).performClick();
        awaitToast(toast);
    }
}
