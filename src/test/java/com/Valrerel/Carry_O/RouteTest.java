/*
 * Robolectric tests for route matching on the release screen, the planned trip, location reporting
 * and push handling. Screens read and write the MatchState held by UserController, and some checks
 * read the server's side back through TestSupport. The ApplicationEx location and the
 * LocationClient mock location are static, so tearDown clears both after every test. Place and
 * date choices are simulated by answering the intents started for a result, and pushes by
 * broadcasting JPush intents in the app's category.
 */
package com.Valrerel.Carry_O;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.Valrerel.Carry_O.Activity.*;
import com.Valrerel.Carry_O.Expand.AnimationView;
import com.Valrerel.Carry_O.Expand.ApplicationEx;
import com.Valrerel.Carry_O.Receiver.SerialNetReceiver;
import com.Valrerel.Carry_O.Service.BackgroundService;
import com.Valrerel.Carry_O.controller.UserController;
import com.Valrerel.Carry_O.dao.GeocodeDao;
import com.Valrerel.Carry_O.dao.MessageDao;
import com.Valrerel.Carry_O.model.*;
import com.Valrerel.XRecyclerView.XRecyclerView;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import static com.Valrerel.Carry_O.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Publish route (matching) with the pushed waybill panel, planned trip, location reporting, pushes. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    @After
    public void tearDown() {
        // Both locations are static, so they are cleared here to keep one test's fix out of the
        // next.
        LocationClient.setMockLocation(null);
        ApplicationEx.setLocation(null);
    }

    @Test
    public void releaseMatchesRouteShowsPushedWaybillAndStops() throws Exception {
        String phone = "13800007101";
        verifiedDriver(phone);
        // The current fix in city 131 fills the begin city, shown as 北京.
        ApplicationEx.setLocation(location(131));
        ActivityController<ReleaseActivity> first = Robolectric.buildActivity(ReleaseActivity.class, fromMain()).setup();
        ReleaseActivity release = first.get();
        click(release, R.id.activity_release_root);                 // a tap on the screen before any push opens nothing
        assertNull(shadowOf(release).getNextStartedActivity());
        assertEquals("北京", text(release, R.id.activity_release_begin_text));
        // submitState reads the AnimationView state: 1 before any submit, -1 right after a tap
        // while the request is out.
        assertEquals(1, submitState(release));
        click(release, R.id.activity_release_end);
        // Request code 101 is the end place, and 289 resolves to the city shown as 上海.
        pick(release, 101, GeocodeDao.getInstance().getByBdId(289));
        assertEquals("上海", text(release, R.id.activity_release_end_text));

        click(release, R.id.activity_release_submit);
        assertEquals(-1, submitState(release));
        first.pause().stop().destroy();                              // left before the answer: no receiver stays
        // The reply still updates the shared MatchState after the screen is destroyed.
        TestSupport.await(() -> matchState().getReleaseState() == 1);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .addCategory("com.Valrerel.Carry_O")).stream().noneMatch(r -> r instanceof ReleaseActivity.WaybillReceiver));

        // reopened while matching: the release route, spinning, locked
        release = Robolectric.buildActivity(ReleaseActivity.class, fromMain()).setup().get();
        assertEquals("北京 上海", text(release, R.id.activity_release_begin_text) + " " + text(release, R.id.activity_release_end_text));
        // A screen reopened while matching starts in state 0, and tapping the begin place shows a
        // dialog instead of opening PositionActivity.
        assertEquals(0, submitState(release));
        click(release, R.id.activity_release_begin);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(release).getNextStartedActivity());

        // a waybill released on the route is pushed and shown in the panel
        TestSupport.releaseAsShipper(Map.of("loadtime", String.valueOf(System.currentTimeMillis() + 86400000L),
                "bcode", "110105", "ecode", "310115", "ename", "浦东新区", "type", "1", "vtype", "1", "vlength", "1"));
        // The last push the server sent to this phone is taken as the payload.
        List<String> pushes = TestSupport.server().pushes(phone);
        // The push is delivered as a JPush notification, with its payload in EXTRA_EXTRA.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .addCategory("com.Valrerel.Carry_O").putExtra(JPushInterface.EXTRA_EXTRA, pushes.get(pushes.size() - 1)));
        TestSupport.await(() -> true);
        View panel = release.findViewById(R.id.activity_release_waybill);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The panel binds the pushed waybill, so its end name appears.
        assertEquals("浦东新区", text(release, R.id.fragment_waybill_recyclerview_item_end_text));

        // details open as type 10; their RESULT_OK closes the panel
        click(release, R.id.fragment_waybill_recyclerview_item_operation);
        // The detail is started for a result, so the test itself hands back RESULT_OK.
        IntentForResult detail = shadowOf(release).getNextStartedActivityForResult();
        assertEquals(CInfoActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(10, detail.intent.getExtras().getInt("type"));
        shadowOf(release).receiveResult(detail.intent, Activity.RESULT_OK, null);
        // Clearing the started intents keeps this detail from being seen by the later checks on
        // started activities.
        shadowOf(release).clearNextStartedActivities();
        assertEquals(View.GONE, panel.getVisibility());

        click(release, R.id.activity_release_plan);
        assertEquals(PlanActivity.class.getName(), shadowOf(release).getNextStartedActivity().getComponent().getClassName());

        click(release, R.id.activity_release_submit);
        // A submit while matching cancels it: the button returns to 1, and the shared release
        // state later drops to 0.
        assertEquals(1, submitState(release));
        TestSupport.await(() -> matchState().getReleaseState() == 0);
    }

    @Test
    public void releaseNeedsStartAndRollsBackWhenServerFails() throws Exception {
        verifiedDriver("13800007201");
        BDLocation far = new BDLocation();
        far.setCityCode("999");                                      // a city the data lacks: no start, as without a location
        ApplicationEx.setLocation(far);
        // Both screens refuse to submit without a start city and show the same dialog.
        for (Class<? extends Activity> screen : List.of(ReleaseActivity.class, PlanActivity.class)) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            click(a, screen == PlanActivity.class ? R.id.activity_plan_release : R.id.activity_release_submit);
            assertEquals("出发城市还没有设置,请检查后重试.", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.general_dialog_message));
        }
        // With no fix at all the begin is empty as well, so submitting only shows the dialog and
        // the button stays at 1.
        ApplicationEx.setLocation(null);
        ReleaseActivity release = Robolectric.buildActivity(ReleaseActivity.class).setup().get();
        View submit = release.findViewById(R.id.activity_release_submit);
        submit.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, submitState(release));

        click(release, R.id.activity_release_begin);
        // Request code 100 is the begin place.
        pick(release, 100, GeocodeDao.getInstance().getByBdId(218));
        // A failed release shows a toast, resets the button to 1 and leaves the release state at
        // 0.
        withoutServer(() -> {
            submit.performClick();
            awaitToast("发布失败,请稍后重试.");
            assertEquals(1, submitState(release));
            assertEquals(0, matchState().getReleaseState());
        });
        submit.performClick();
        TestSupport.await(() -> matchState().getReleaseState() == 1);
        // A failed cancel leaves the release state at 1; the button reads 1 right after the tap
        // and -1 after the failure toast.
        withoutServer(() -> {
            submit.performClick();
            assertEquals(1, submitState(release));
            awaitToast("取消失败,请稍后重试.");
            assertEquals(-1, submitState(release));
            assertEquals(1, matchState().getReleaseState());
        });
        submit.performClick();
        TestSupport.await(() -> matchState().getReleaseState() == 0);
    }

    @Test
    public void planPublishesUpdatesAndCancels() throws Exception {
        verifiedDriver("13800007301");
        ApplicationEx.setLocation(location(289));
        PlanActivity plan = Robolectric.buildActivity(PlanActivity.class).setup().get();
        // The date defaults to tomorrow's midnight, shown in DateBuilder's text format.
        assertEquals(new DateBuilder().setDate(midnight(1).getTime()).refresh().getText(), text(plan, R.id.activity_plan_date));
        assertEquals("上海 人民广场", text(plan, R.id.activity_plan_begin_text));
        click(plan, R.id.activity_plan_end);
        // Request code 102 is the plan's end place; city 131 stores the end code asserted below as
        // 110000.
        pick(plan, 102, GeocodeDao.getInstance().getByBdId(131));
        pickDate(plan, midnight(2));
        Button publish = (Button) plan.findViewById(R.id.activity_plan_release);
        publish.performClick();
        TestSupport.await(() -> matchState().getPlanState() == 1);
        assertEquals("预约车源信息发布成功,请关注系统推送信息.", ShadowToast.getTextOfLatestToast());
        // After a successful publish the button is disabled and the cancel button is shown.
        assertFalse(publish.isEnabled());
        assertEquals(View.VISIBLE, plan.findViewById(R.id.activity_plan_cancel).getVisibility());
        assertEquals(midnight(2).getTime(), matchState().getPlanDate().getDate());
        assertEquals(110000, matchState().getPlanEnd().getCode());

        // reopened, the screen shows the published plan (the release state is 0)
        plan = Robolectric.buildActivity(PlanActivity.class).setup().get();
        // A reopened screen with a published plan labels the button as an update.
        assertEquals("更新预约车源", ((Button) plan.findViewById(R.id.activity_plan_release)).getText().toString());
        assertEquals("上海 人民广场 北京", text(plan, R.id.activity_plan_begin_text) + " " + text(plan, R.id.activity_plan_end_text));
        pickDate(plan, midnight(3));
        click(plan, R.id.activity_plan_release);
        // The update is confirmed once the stored plan date moves to three days ahead.
        TestSupport.await(() -> midnight(3).getTime().equals(matchState().getPlanDate().getDate()));

        click(plan, R.id.activity_plan_cancel);
        TestSupport.await(() -> matchState().getPlanState() == 0);
        assertEquals("预约车源信息取消成功.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void planDropsSameDayAndToastsBadDate() throws Exception {
        verifiedDriver("13800007401");
        TestSupport.Result published = new TestSupport.Result();
        // The plan is published straight through UserController for day 2, with an empty
        // AddressInfo, and Result.await returns 0.
        UserController.getInstance().releasePlan(new DateBuilder().setDate(midnight(2).getTime()),
                GeocodeDao.getInstance().getByBdId(257), new AddressInfo(), published);
        assertEquals(0, published.await());
        PlanActivity plan = Robolectric.buildActivity(PlanActivity.class).setup().get();
        Button publish = (Button) plan.findViewById(R.id.activity_plan_release);
        // The button stays disabled while the chosen date equals the published one, including
        // after picking that same day again.
        assertFalse(publish.isEnabled());
        pickDate(plan, midnight(2));
        assertFalse(publish.isEnabled());

        // today passes the screen; the server refuses it (0xff02)
        pickDate(plan, midnight(0));
        // Today passes the screen's check and enables the button.
        assertTrue(publish.isEnabled());
        publish.performClick();
        TestSupport.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("日期异常"));
        assertTrue(publish.isEnabled());
        // After the refusal the button stays enabled and the stored plan keeps day 2.
        assertEquals(midnight(2).getTime(), matchState().getPlanDate().getDate());
    }

    @Test
    public void serviceReportsLocationOnBroadcast() {
        TestSupport.login("13800007501");
        // The cached location is cleared, so the fix must come through the service.
        ApplicationEx.setLocation(null);
        LocationClient.setMockLocation(location(218));
        Robolectric.buildService(BackgroundService.class).create();    // started by the application: HomeTest
        // This broadcast asks the service for a single location submit.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.Valrerel.Carry_O.ACTION_SUBMITLOCATION_ONCE"));
        TestSupport.await(() -> ApplicationEx.getLocation() != null);
        // The service stores the fix, so the city code is the mock's 218.
        assertEquals("218", ApplicationEx.getLocation().getCityCode());
        int id = matchState().getId();
        // The server keeps the driver's geocode, which for city 218 is 420100, and the address
        // string from the fix.
        TestSupport.await(() -> owner(id).getIntValue("now_geocode") == 420100);
        assertEquals("武汉 人民广场", owner(id).getString("now_addr"));

        BDLocation noCity = location(218);                           // a fix without a city code: sent without geocode
        noCity.setCityCode(null);
        noCity.setAddrStr("郊外");
        LocationClient.setMockLocation(noCity);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.Valrerel.Carry_O.ACTION_SUBMITLOCATION_ONCE"));
        TestSupport.await(() -> "郊外".equals(owner(id).getString("now_addr")));
        // The sent fix had no city code, so the stored geocode reads 0.
        assertEquals(0, owner(id).getIntValue("now_geocode"));
    }

    @Test
    public void pushesAreStoredForMessagesAndWaybillsParsed() throws Exception {
        ReflectionHelpers.setStaticField(MessageDao.class, "instance", null);  // a fresh store in this test's data dir
        // A JPush custom message with a title and a body, which is stored for the message list.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .addCategory("com.Valrerel.Carry_O").putExtra(JPushInterface.EXTRA_TITLE, "系统通知")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "明日有雨"));
        TestSupport.await(() -> true);
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        XRecyclerView list = (XRecyclerView) screen.findViewById(R.id.activity_message_xrecyclerview);
        assertEquals(1, list.getAdapter().getItemCount());
        // The row's info text is the message body.
        assertEquals("明日有雨", ((TextView) list.getChildAt(0).findViewById(R.id.view_message_recyclerview_item_info)).getText());

        // The parser accepts unquoted keys and single-quoted strings.
        Waybill w = SerialNetReceiver.parseWaybill("{id:7,code:'W7',sid:3,phone:'139',guaranteeStatus:1,loadtime:9000,"
                + "bcode:110105,bcity:'b',blat:39.9,ecode:310115,ename:'e',ctype:2,cmode:1,ccount:12.5,vtype:3,vlength:4,"
                + "money:3000.5,remark:'r',owner_ids:'5,6',state:4}");
        // Each field maps in order: sid, phone and guaranteeStatus to the user; loadtime to the
        // date in milliseconds; bcode, bcity and blat to the begin address; ecode and ename to the
        // end; ctype, cmode and ccount to cargo type, unit and amount; money to the freight;
        // owner_ids to the grabber ids.
        assertEquals("7 W7 3 139 1 9000 110105 b 39.9 310115 e 2 1 12.5 3 4 3000.5 r 5,6 4", w.getId() + " " + w.getCode()
                + " " + w.getUser().getId() + " " + w.getUser().getPhone() + " " + w.getUser().getGuaranteeStatus() + " "
                + w.getDate().getDate().getTime() + " " + w.getBeginAddress().getCode() + " " + w.getBeginAddress().getCity()
                + " " + w.getBeginAddress().getLatitude() + " " + w.getEndAddress().getCode() + " " + w.getEndAddress().getName()
                + " " + w.getCargoTypeId() + " " + w.getUnit() + " " + w.getAmount() + " " + w.getVehicleTypeId() + " "
                + w.getLengthTypeId() + " " + w.getFreight() + " " + w.getRemark() + " " + w.getGrabberIds() + " " + w.getState());
    }

    // ---- helpers ----

    private static MatchState matchState() {
        // The tests rely on getUserInfo returning a MatchState for the logged-in driver.
        return (MatchState) UserController.getInstance().getUserInfo();
    }

    private static BDLocation location(int bdId) {
        // Latitude and longitude come from the geocode entry; the city code is the bdId itself.
        AddressInfo city = GeocodeDao.getInstance().getByBdId(bdId);
        BDLocation l = new BDLocation();
        l.setLatitude(city.getLatitude());
        l.setLongitude(city.getLongitude());
        l.setCityCode(String.valueOf(bdId));
        // The address is the city name plus " 人民广场", which is why screens show for example "上海
        // 人民广场".
        l.setAddrStr(city.getName() + " 人民广场");
        return l;
    }

    private static Intent fromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.activity_main_release);
        // The intent MainActivity's release button starts, used to build ReleaseActivity as it
        // would be opened.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void click(Activity a, int id) {
        // No looper idle here, unlike the list tests.
        a.findViewById(id).performClick();
    }

    private static int submitState(ReleaseActivity release) {
        return ((AnimationView) release.findViewById(R.id.activity_release_submit)).getState();
    }

    /** PositionActivity, opened by the click, answers with this place. */
    private static void pick(Activity a, int requestCode, AddressInfo place) {
        // Checks that the click opened PositionActivity with the expected request code, answers it
        // with the place under "entity", then clears the started intents.
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PositionActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("entity", place));
        shadowOf(a).clearNextStartedActivities();
    }

    /** Opens DateActivity from the plan's date, picks the day and hands its answer back. */
    private static void pickDate(PlanActivity plan, Calendar day) {
        click(plan, R.id.activity_plan_date);
        IntentForResult started = shadowOf(plan).getNextStartedActivityForResult();
        assertEquals(DateActivity.class.getName(), started.intent.getComponent().getClassName());
        // DateActivity is built from the intent the plan started, so it sees the same extras.
        DateActivity date = Robolectric.buildActivity(DateActivity.class, started.intent).setup().get();
        ((DatePicker) date.findViewById(R.id.activity_date_picker))
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(date, R.id.activity_date_confirm);
        assertEquals(Activity.RESULT_OK, shadowOf(date).getResultCode());
        // The picker's own result intent is handed back to the plan, so the plan parses the date
        // the way it does in use.
        shadowOf(plan).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(date).getResultIntent());
    }

    private static Calendar midnight(int daysAhead) {
        Calendar c = Calendar.getInstance();
        // Today at 00:00:00.000 in the default time zone.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Adding to DAY_OF_YEAR carries into the year, so 31 December plus 1 gives 1 January of
        // the next year.
        c.add(Calendar.DAY_OF_YEAR, daysAhead);
        return c;
    }

    /** The driver as the server keeps it */
    private static JSONObject owner(int id) {
        // Reads the data object of the server's queryowner reply for this id.
        return post("/api/user/queryowner", "id", id).getJSONObject("data");
    }
}
