/*
 * Robolectric tests for the driver's list screens: my waybills, records, bills and messages.
 * Helpers release waybills as the shipper, grab them through the app's clients and move them
 * through states. The tests then open each screen from MainActivity and check its XRecyclerView by
 * polling adapter counts with TestSupport.await, reading row texts and reading the tip panel
 * beside the list. Gestures are synthetic touch drags: a pull at the top refreshes and a drag at
 * the end loads more. Clicks and drags idle the main looper so posted work runs before assertions,
 * and withoutServer makes calls fail so the error paths can be checked.
 */
package com.Valrerel.Carry_O;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.Valrerel.Carry_O.Activity.*;
import com.Valrerel.Carry_O.Client.PayClient;
import com.Valrerel.Carry_O.Client.WaybillClient;
import com.Valrerel.Carry_O.controller.UserController;
import com.Valrerel.Carry_O.dao.MessageDao;
import com.Valrerel.Carry_O.model.InboxMessage;
import com.Valrerel.Carry_O.model.Waybill;
import com.Valrerel.XRecyclerView.XRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

import static com.Valrerel.Carry_O.R.id.*;
import static com.Valrerel.Carry_O.TestSupport.call;
import static com.Valrerel.Carry_O.TestSupport.verifiedDriver;
import static com.Valrerel.Carry_O.TestSupport.withoutServer;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My waybills, records, bills and recharge, messages; paging by ten, type -> request, empty and error texts. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Test
    public void myWaybillsListGrabbedAndCarriedAndRequestFinish() {
        // verifiedDriver returns the driver's id, which carried later passes as the driver the
        // shipper selects.
        int me = verifiedDriver("13800081011");
        // This waybill is only grabbed, so it stays in step 1; the one released at 2000 is also
        // selected, so it moves to step 2 and must not be counted here.
        grab(release(1000));
        carried(me, release(2000));
        ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = host.get();
        click(main, activity_main_tab_waybill);
        XRecyclerView step1 = main.findViewById(fragment_waybill_step1_xrecyclerview);
        count(step1, 1);
        assertTrue(texts(row(step1, 0), fragment_waybill_recyclerview_item_cargo_text).endsWith("运费 1000"));
        row(step1, 0).performClick();                                  // to the host: the detail as type 4
        // started asserts that the next started activity is CInfoActivity and returns its intent,
        // which also consumes it.
        assertEquals(4, started(main, CInfoActivity.class).getExtras().getInt("type"));

        click(main, activity_main_waybill_step2);
        XRecyclerView step2 = main.findViewById(fragment_waybill_step2_xrecyclerview);
        count(step2, 1);
        // The operation button of a carried row is visible until a finish request changes the
        // row's state.
        assertEquals(View.VISIBLE, op(step2, 0).getVisibility());
        op(step2, 0).performClick();
        // confirm checks that the dialog is the finish confirmation before it presses the positive
        // button.
        confirm();
        TestSupport.await(() -> "发起成功,请等待货主同意.".equals(toast()));
        assertEquals(View.GONE, op(step2, 0).getVisibility());        // redrawn in state 6
        op(step2, 0).performClick();
        // performClick still reaches the handler while the button is hidden, and the reply is the
        // already-requested toast.
        assertTrue(toast().startsWith("您已申请结束运单"));

        // The newer waybill is row 0 after the pull, so the shipper's finish makes the state the
        // app shows for row 0 stale; the request then gets the state-changed toast.
        int late = carried(me, release(2500));
        pull(step2);
        count(step2, 2);
        assertEquals(7, asShipper("finish", "id", late));             // the shipper was first: 61457
        op(step2, 0).performClick();
        confirm();
        TestSupport.await(() -> "运单状态已经更新,请刷新后重试.".equals(toast()));

        carried(me, release(3000));
        pull(step2);
        // Waiting for the 3000 row makes sure the refresh has landed before row 0 is acted on.
        TestSupport.await(() -> texts(row(step2, 0), fragment_waybill_recyclerview_item_cargo_text).endsWith("运费 3000"));
        op(step2, 0).performClick();
        // The positive button is pressed without idling, so the request's reply can only arrive
        // after the host has been destroyed.
        ShadowDialog.getLatestDialog().findViewById(general_dialog_positive).performClick();
        host.pause().stop().destroy();                                 // the answer comes after the host is gone
        TestSupport.await(() -> "发起成功,请等待货主同意.".equals(toast()));
    }

    @Test
    public void waybillListPagesByTenAndEndsTheSpinnerOnEveryReply() throws Exception {
        verifiedDriver("13800081021");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, activity_main_tab_waybill);
        XRecyclerView step1 = main.findViewById(fragment_waybill_step1_xrecyclerview);
        // With nothing grabbed yet, the tip shows the empty text and its second line.
        TestSupport.await(() -> tip(step1).equals("您还没有抢过货单哟!"));
        // Twelve grabs with freights 100 to 111, one more than a page of ten.
        for (int i = 0; i < 12; i++) grab(release(100 + i));

        // a failed refresh (11) and a failed load-more (21) end their spinner: the next gesture loads
        withoutServer(() -> {
            // The failing pull must show the network-error tip; the successful pull after it shows
            // the spinner was ended.
            pull(step1);
            TestSupport.await(() -> tip(step1).equals("网络错误 下拉刷新重试"));
        });
        pull(step1);
        count(step1, 10);
        // Once rows are loaded the tip root is hidden, so tip returns "".
        assertEquals("", tip(step1));
        withoutServer(() -> {
            // The reset clears earlier toasts, so the await only passes on the toast of this
            // failed load-more.
            ShadowToast.reset();
            scrollToEnd(step1);
            TestSupport.await(() -> ShadowToast.getLatestToast() != null);
        });
        scrollToEnd(step1);                                            // page 10 / 10, appended
        count(step1, 12);
        // Rows are newest first: freights 111 down to 102 fill rows 0 to 9, and the appended page
        // holds 101 and 100, so row 11 is 100.
        assertTrue(texts(row(step1, 9), fragment_waybill_recyclerview_item_cargo_text).endsWith("运费 102")
                && texts(row(step1, 11), fragment_waybill_recyclerview_item_cargo_text).endsWith("运费 100"));
        pull(step1);                                                   // a refresh is page 0 again
        count(step1, 10);
    }

    @Test
    public void recordsListFinishedAndCancelledAndActOnTheirState() {
        int me = verifiedDriver("13800081031");
        // One waybill is finished (state 7), one cancelled (state 8) and one left carried (state
        // 4); only the first two are records.
        int done = carried(me, release(3100));
        assertEquals(7, asShipper("finish", "id", done));
        assertEquals(8, asShipper("cancel", "id", carried(me, release(3200))));
        carried(me, release(3300));                                    // still carried: no record
        RecordActivity records = open(RecordActivity.class, activity_main_record);
        XRecyclerView rv = records.findViewById(activity_record_xrecyclerview);
        count(rv, 2);
        // Row 0 is the cancelled waybill and row 1 the finished one, and each operation button
        // shows a label for its state.
        assertEquals("已被取消 互相评价", texts(op(rv, 0)) + " " + texts(op(rv, 1)));
        op(rv, 0).performClick();
        assertEquals("该运单已取消,禁止操作.", toast());
        op(rv, 1).performClick();
        // The finished row's operation opens EvaluateActivity with the Waybill serialized under
        // "entity".
        assertEquals(done, ((Waybill) started(records, EvaluateActivity.class).getExtras().getSerializable("entity")).getId());
        row(rv, 1).performClick();
        // A row click here opens the detail as type 6, where step 1 used type 4.
        assertEquals(6, started(records, CInfoActivity.class).getExtras().getInt("type"));
        row(rv, 1).findViewById(fragment_waybill_recyclerview_item_call).performClick();
        // The call button starts a dial intent whose data is a tel: URI with the shipper's phone.
        assertEquals("tel:13900000000", shadowOf(records).getNextStartedActivity().getDataString());

        UserController.getInstance().clearSession();                   // logged out: a login prompt, no call
        row(rv, 1).findViewById(fragment_waybill_recyclerview_item_call).performClick();
        assertNull(shadowOf(records).getNextStartedActivity());
        // The latest dialog is the login prompt that replaces the call.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void billsListRechargesAndWithdrawalsByTypeAndOpenRecharge() {
        int me = verifiedDriver("13800081041");
        // Twelve recharge orders made through PayClient, each reply with what 0; none is paid, so
        // each amount is zero.
        for (int i = 0; i < 12; i++) assertEquals(0, call(r -> new PayClient().toPayMent(PayClient.TYPE_PAY_ALI, r)).what.intValue());
        BillActivity bill = open(BillActivity.class, activity_main_tab_centre, fragment_main_centre_bank);
        XRecyclerView recharges = bill.findViewById(fragment_bill_recharge_xrecyclerview);
        count(recharges, 10);
        // texts joins amount, title and status with spaces, giving one comparable string per row.
        assertEquals("+0.00 账户充值 未支付", texts(row(recharges, 0), view_bill_recyclerview_item_amount,
                view_bill_recyclerview_item_title, view_bill_recyclerview_item_status));
        scrollToEnd(recharges);
        count(recharges, 12);
        row(recharges, 11).performClick();
        // Clicking a bill row toasts its title and amount.
        assertEquals("账户充值 0.0元", toast());

        click(bill, activity_bill_tab_withdraw);
        XRecyclerView withdraws = bill.findViewById(fragment_bill_withdraw_xrecyclerview);
        TestSupport.await(() -> tip(withdraws).equals("空空如也... 下拉刷新重试"));
        // The finished 3000 waybill gives the withdrawal its amount, and its row reads -3000.00.
        assertEquals(7, asShipper("finish", "id", carried(me, release(3000))));
        assertEquals(0, call(UserController.getInstance().getUserClient()::withdraw).what.intValue());
        pull(withdraws);
        count(withdraws, 1);
        assertEquals("", tip(withdraws));
        assertEquals("-3000.00 提现 处理中", texts(row(withdraws, 0), view_bill_recyclerview_item_amount,
                view_bill_recyclerview_item_title, view_bill_recyclerview_item_status));

        bill.findViewById(activity_bill_recharge).performClick();
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class,
                started(bill, RechargeActivity.class)).setup().get();
        recharge.findViewById(activity_recharge_next).performClick();
        assertEquals("当前版本已是最新版!", toast());
        recharge.findViewById(activity_recharge_back).performClick();
        assertTrue(recharge.isFinishing());
    }

    @Test
    public void messagesListTheirTypeNewestFirstInPagesAndShowOnClick() {
        // Clearing the singleton forces MessageDao to open a new store in this test's data
        // directory.
        ReflectionHelpers.setStaticField(MessageDao.class, "instance", null);  // a fresh store in this test's data dir
        MessageActivity screen = open(MessageActivity.class, activity_main_message);
        XRecyclerView rv = screen.findViewById(activity_message_xrecyclerview);
        assertEquals("空空如也~", tip(rv));

        long now = System.currentTimeMillis();
        for (int i = 0; i < 12; i++) {
            // Type-0 messages a minute apart, so 消息11 is the newest and 消息0 the oldest.
            MessageDao.getInstance().insertMessage(new InboxMessage().setType(0).setTitle("消息" + i)
                    .setInfo("内容" + i).setData("").setTime(new Date(now + i * 60_000L)));
        }
        // This type-204 message is newer than all the others but is not listed: row 0 is still
        // 消息11, so the list only shows its own type.
        MessageDao.getInstance().insertMessage(new InboxMessage().setType(204).setTitle("新货源")
                .setData("{}").setTime(new Date(now + 3_600_000L)));
        pull(rv);
        assertEquals("", tip(rv));
        // Newest first in pages of ten: rows 0 to 9 hold 消息11 down to 消息2.
        assertEquals("消息11 消息2", texts(row(rv, 0), view_message_recyclerview_item_title) + " "
                + texts(row(rv, 9), view_message_recyclerview_item_title));
        scrollToEnd(rv);
        count(rv, 12);
        scrollToEnd(rv);                                             // the short last page is not read again
        assertEquals(12, rv.getAdapter().getItemCount());
        assertEquals("消息0", texts(row(rv, 11), view_message_recyclerview_item_title));
        // A row click opens a dialog with the message title and info.
        row(rv, 0).performClick();
        assertEquals("消息11 内容11", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                general_dialog_title, general_dialog_message));
    }

    // ---- helpers ----

    /** MainActivity, the clicks given, and the screen they start. */
    private static <T extends Activity> T open(Class<T> screen, int... clicks) {
        // Each click in the list is performed on MainActivity in order; the screen is built from
        // the intent the last click started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : clicks) click(main, id);
        return Robolectric.buildActivity(screen, started(main, screen)).setup().get();
    }

    private static Intent started(Activity from, Class<?> screen) {
        // Each call consumes one started intent; with none left this returns null and the next
        // line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void count(XRecyclerView rv, int n) {
        // Polls until the adapter holds exactly n items; a larger count keeps waiting just as a
        // smaller one does.
        TestSupport.await(() -> rv.getAdapter().getItemCount() == n);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs the click's posted work and any delivered handler callbacks before the
        // caller asserts.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The item view at position i, scrolled into view. */
    private static View row(XRecyclerView rv, int i) {
        // Scrolling and idling make the layout bind a holder for i; without this an off-screen
        // position has no view holder.
        rv.scrollToPosition(i);
        idle();
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static View op(XRecyclerView rv, int i) {
        return row(rv, i).findViewById(fragment_waybill_recyclerview_item_operation);
    }

    /** The texts of the views (or the view itself) joined by spaces. */
    private static String texts(View v, int... ids) {
        // With no ids, v itself must be a TextView.
        if (ids.length == 0) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        // A space goes only between texts: ids A and B give "a b".
        for (int id : ids) b.append(b.length() == 0 ? "" : " ").append(((TextView) v.findViewById(id)).getText());
        return b.toString();
    }

    /** The tip beside a list: its text and second line when shown, "" when hidden. */
    private static String tip(View list) {
        // The tip lives in the list's parent, not in the list.
        View parent = (View) list.getParent();
        if (parent.findViewById(general_tip_root).getVisibility() != View.VISIBLE) return "";
        // The second line is added only when visible: an empty tip with no second line gives just
        // its text.
        return texts(parent, general_tip_text)
                + (parent.findViewById(general_tip_ext_text).getVisibility() == View.VISIBLE ? " " + texts(parent, general_tip_ext_text) : "");
    }

    private static void pull(XRecyclerView rv) {
        drag(rv, true);
    }

    private static void scrollToEnd(XRecyclerView rv) {
        drag(rv, false);
    }

    /** A slow finger drag: down at the list's top (a pull), or up at its end (it settles idle there). */
    private static void drag(XRecyclerView rv, boolean down) {
        // Scrolling to the first or last item first makes the gesture start at the edge that
        // triggers a refresh or a load-more.
        rv.scrollToPosition(down ? 0 : rv.getAdapter().getItemCount() - 1);
        idle();
        // For a height of 800, a pull goes from 5 to 795 and a drag up goes from 795 to 5.
        float from = down ? 5 : rv.getHeight() - 5, to = rv.getHeight() - from;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            // Six events 500 ms apart: DOWN at step 0, MOVEs at steps 1 to 4 reaching the target,
            // and UP at step 5, held at the target by min(i, 4).
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, action, 20, from + (to - from) * Math.min(i, 4) / 4, 0));
        }
        // Idling lets the refresh or load-more started by the release begin.
        idle();
    }

    /** The confirm dialog of a finish request: its positive button. */
    private static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("确认结束吗?", texts(d.getWindow().getDecorView(), general_dialog_message));
        d.findViewById(general_dialog_positive).performClick();
        idle();
    }

    /** A waybill Beijing -> Shanghai released by the demo shipper; its id. */
    private static int release(int money) {
        Map<String, String> f = new HashMap<>();
        // The load time is one day ahead, in milliseconds.
        f.put("loadtime", String.valueOf(System.currentTimeMillis() + 86_400_000L));
        for (String k : new String[]{"type", "vtype", "vlength"}) f.put(k, "1");
        f.put("bcode", "110105");
        f.put("ecode", "310115");
        f.put("money", String.valueOf(money));
        // releaseAsShipper returns the new waybill's id.
        return TestSupport.releaseAsShipper(f);
    }

    /** Grabbed by the logged-in driver through the app's client. */
    private static int grab(int id) {
        // A reply with what 0 means the grab succeeded; the id is returned so calls can be nested.
        assertEquals(0, call(r -> new WaybillClient().grab(new Waybill().setId(id), r)).what.intValue());
        return id;
    }

    /** Grabbed, then the driver chosen by the shipper (state 4). */
    private static int carried(int driver, int id) {
        // The shipper selects this driver by waybill id (wid) and driver id (oid); the reply's
        // state must be 4.
        assertEquals(4, asShipper("selectdriver", "wid", grab(id), "oid", driver));
        return id;
    }

    /** A waybill call as the demo shipper, straight to the stand-in; the new state. */
    private static int asShipper(String path, Object... kv) {
        // Reads data.state from the JSON reply, the waybill's state after the call.
        return TestSupport.asShipper(path, kv).getJSONObject("data").getIntValue("state");
    }
}
