/*
 * Robolectric tests that drive the login, personal centre, identity verification, settings and
 * shipper info screens through real clicks against the server TestSupport provides. Each test
 * opens activities with open, taps views with tap (which idles the main looper so posted work
 * runs), follows started intents with follow, and waits for asynchronous answers with await or
 * awaitToast. Photo flows use pick and result to answer camera, album and crop requests, while
 * MediaScan records the path handed to the media provider so the test can write image bytes there
 * before answering.
 */
package com.Valrerel.Carry_O;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.Valrerel.Carry_O.Activity.*;
import com.Valrerel.Carry_O.Client.WaybillClient;
import com.Valrerel.Carry_O.Expand.ApplicationEx;
import com.Valrerel.Carry_O.controller.UserController;
import com.Valrerel.Carry_O.fragment.MainCentreFragment;
import com.Valrerel.Carry_O.model.*;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import static android.os.Looper.getMainLooper;
import static com.Valrerel.Carry_O.R.id.*;
import static com.Valrerel.Carry_O.TestSupport.await;
import static com.Valrerel.Carry_O.TestSupport.awaitToast;
import static com.Valrerel.Carry_O.TestSupport.text;
import static com.Valrerel.Carry_O.TestSupport.withoutServer;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** Login, personal centre, verification, settings and shipper info against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Image bytes written wherever a camera or crop output is expected; later checks compare
     * cached files to this length.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    /**
     * The singleton whose session, user info and silence flag the tests read and change directly.
     */
    private final UserController controller = UserController.getInstance();

    @Before
    public void setUp() {
        // Called before each test so client calls have a server; the tests later use its
        // lastSmsCode and baseUrl.
        TestSupport.server();
        // Registers MediaScan under the media authority, so the app's calls to the media provider
        // reach it.
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
    }

    @Test
    public void loginFromThePromptCachesTheSession() throws Exception {
        String phone = "13800005101";
        // Clearing the session first is what makes MainActivity with what=2 show the dialog whose
        // positive button leads to LoginActivity.
        controller.clearSession();
        MainActivity main = open(MainActivity.class, new Intent().putExtra("what", 2));
        tap(view(ShadowDialog.getLatestDialog()), general_dialog_positive);
        LoginActivity login = follow(main, LoginActivity.class);
        View v = view(login);
        EditText phoneEdit = v.findViewById(activity_login_phone), codeEdit = v.findViewById(activity_login_code);
        // An empty phone is rejected locally with a toast.
        phoneEdit.setText("");
        tap(v, activity_login_send);
        awaitToast("手机号无效");                              // STATE_SENDSMS_NOPHONE
        phoneEdit.setText(phone);
        tap(v, activity_login_send);
        awaitToast("验证码已发送,请注意查收.");
        String code = TestSupport.server().lastSmsCode(phone);
        // Picks a code sure to differ from the real one: if the sent code is 000000, it uses
        // 000001.
        codeEdit.setText(code.equals("000000") ? "000001" : "000000");
        tap(v, activity_login_submit);
        awaitToast("验证码错误");
        assertFalse(controller.isLoggedIn());
        codeEdit.setText(code);
        tap(v, activity_login_submit);
        // Success finishes the activity; the toast is read after that, when it is the latest one.
        await(login::isFinishing);
        assertEquals("登录成功.", getTextOfLatestToast());
        assertTrue(controller.isLoggedIn());
        // The session is stored as a serialized User in LOGIN_CACHE under the app's files
        // directory; reading it back checks the phone and ticket match the live session.
        File cache = new File(ApplicationEx.getAppContext().getFilesDir(), "LOGIN_CACHE");
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cache))) {
            User cached = (User) in.readObject();
            assertEquals(phone, cached.getPhone());
            assertEquals(controller.getUserInfo().getTicket(), cached.getTicket());
        }
        // A new LoginActivity fills in the phone from the cached login.
        assertEquals(phone, text(view(open(LoginActivity.class, null)), activity_login_phone));

        // a login answered -1 (here: no server) logs out and deletes the cache
        TestSupport.Result failed = new TestSupport.Result();
        withoutServer(() -> {
            // With the server unreachable, the callback receives -1; failed.await blocks until it
            // arrives.
            controller.login(phone, code, failed);
            assertEquals(-1, failed.await());
        });
        assertFalse(controller.isLoggedIn());
        assertFalse(cache.exists());
    }

    @Test
    public void centreShowsTheDriverAndUploadsANewAvatar() throws Exception {
        // A fresh phone gives an unverified account with no guarantee and a grade of 0.
        TestSupport.login("13800005102");
        MainActivity main = open(MainActivity.class, null);
        View v = centre(main);
        assertEquals("尚未成功认证", text(v, fragment_main_centre_name));
        assertEquals("13800005102", text(v, fragment_main_centre_phone));
        assertEquals(View.GONE, v.findViewById(fragment_main_centre_autonym).getVisibility());
        assertEquals(View.GONE, v.findViewById(fragment_main_centre_protect).getVisibility());
        assertEquals("0分", ReflectionHelpers.getField(v.findViewById(fragment_main_centre_progress), "progressText"));

        // camera (51) -> crop (53) -> changeHeadPic; shown again, the image loader fetches the new avatar
        IntentForResult camera = pick(main, v, fragment_main_centre_header, general_popupwindow_camera, 51);
        // The image goes to the path MediaScan recorded, before the camera result is answered.
        File photo = new File(MediaScan.scanned);
        Files.write(photo.toPath(), PNG);
        IntentForResult crop = result(main, camera, null, 53);
        // Answering the crop with nothing further expected lets the fragment upload; the new
        // avatar url starts with the server's /upload/head_ path.
        result(main, crop, null, -1);
        String head = TestSupport.server().baseUrl() + "/upload/head_";
        await(() -> String.valueOf(controller.getUserInfo().getHeadpic()).startsWith(head));
        // Switching tabs away and back shows the centre again, and then the image loader puts the
        // new avatar into its disk cache.
        tap(view(main), activity_main_tab_home);
        centre(main);
        await(() -> ImageLoader.getInstance().getDiskCache().get(controller.getUserInfo().getHeadpic()) != null);

        // album (52): the picked picture is cropped into the same file
        IntentForResult album = pick(main, v, fragment_main_centre_header, general_popupwindow_album, 52);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The album result carries a picked content uri, and the crop request started next must
        // carry that same uri.
        crop = result(main, album, new Intent().setData(picked), 53);
        assertEquals(picked, crop.intent.getData());

        // too big for the stand-in: 65286; no answer: -1
        MainCentreFragment fragment = (MainCentreFragment) main.getSupportFragmentManager().findFragmentByTag("centre");
        // 5 << 20 is 5,242,880 bytes: the PNG padded with zeros to that length, answered with the
        // file-too-large toast.
        Files.write(photo.toPath(), Arrays.copyOf(PNG, 5 << 20));
        // Calling onActivityResult directly with crop code 53 reruns the upload without another
        // crop round trip.
        fragment.onActivityResult(53, Activity.RESULT_OK, null);
        awaitToast("文件过大,头像更换失败.");
        withoutServer(() -> {
            fragment.onActivityResult(53, Activity.RESULT_OK, null);
            awaitToast("头像更换失败.");
        });
    }

    @Test
    public void verificationChecksSubmitsAndFollowsTheStandIn() throws Exception {
        TestSupport.login("13800005103");
        MainActivity main = open(MainActivity.class, null);
        tap(centre(main), fragment_main_centre_personage);
        AutonymActivity a = follow(main, AutonymActivity.class);
        View v = view(a);
        // A fresh account's state first reads as not yet applied.
        await(() -> "尚未申请认证.".equals(text(v, fragment_autonym_shipper_state)));
        // the checks in order: name, 18 characters, photo
        String[][] fields = {{"", "", "真实姓名不能为空"}, {"张三", "11010519491231002", "您输入的证件号码不正确,请核对后重试."},
                {"张三", "11010519491231002X", "您还未选择证件照片,请核对后重试."}};
        // Each row fills the name and id, then submits, hitting one check in turn: empty name, a
        // 17-character id, then a missing photo for an 18-character id.
        for (String[] f : fields) {
            ((EditText) v.findViewById(fragment_autonym_shipper_name_edittext)).setText(f[0]);
            ((EditText) v.findViewById(fragment_autonym_shipper_id_edittext)).setText(f[1]);
            tap(v, fragment_autonym_shipper_submit);
            assertEquals(f[2], getTextOfLatestToast());
        }
        submit(a);

        // the stand-in decides on the next read: passed, with the fields and the photo it keeps
        File pictures = ImageLoader.getInstance().getDiskCache().getDirectory();
        // After clearing, the one file found later must be the photo fetched for this screen.
        ImageLoader.getInstance().getDiskCache().clear();
        AutonymActivity b = open(AutonymActivity.class, null);
        View w = view(b);
        await(() -> "恭喜,认证成功.".equals(text(w, fragment_autonym_shipper_state)));
        assertEquals("张三", text(w, fragment_autonym_shipper_name_edittext));
        assertEquals("11010519491231002X", text(w, fragment_autonym_shipper_id_edittext));
        // A single cached file with the PNG's length shows the photo the server kept was
        // downloaded again.
        await(() -> pictures.listFiles().length == 1 && pictures.listFiles()[0].length() == PNG.length);
        View c = centre(main);
        // The centre is only refreshed when shown again, so the tab switch loads the verified name
        // and makes the autonym view visible.
        tap(view(main), activity_main_tab_home);
        centre(main);
        await(() -> "张三".equals(text(c, fragment_main_centre_name)));
        assertEquals(View.VISIBLE, c.findViewById(fragment_main_centre_autonym).getVisibility());

        // resubmitted with a number the stand-in refuses: rejected with its reason
        ((EditText) w.findViewById(fragment_autonym_shipper_id_edittext)).setText("ABCDEFGHIJKLMNOPQR");
        submit(b);
        View x = view(open(AutonymActivity.class, null));
        await(() -> text(x, fragment_autonym_shipper_state).endsWith("原因:姓名、身份证号或证件照片不完整"));
        assertEquals("确认修改", text(x, fragment_autonym_shipper_submit));
    }

    @Test
    public void verifyStatusPromptsLeadToVerification() {
        User user = controller.getUserInfo();
        // Saved and restored in finally, because the controller's user object is shared.
        int old = user.getVerifyState();
        Activity a = open(Activity.class, null);
        try {
            // State 3 returns true and state 7 returns false; neither shows a dialog.
            for (int state : new int[]{3, 7}) {
                user.setVerifyState(state);
                assertEquals(state == 3, controller.checkVerifyStatus(a));
                assertNull(ShadowDialog.getLatestDialog());
            }
            // 0 not submitted, 2 rejected: positive button; 1 under review: only the negative one
            for (int state = 0; state < 3; state++) {
                user.setVerifyState(state);
                assertFalse(controller.checkVerifyStatus(a));
                Dialog d = ShadowDialog.getLatestDialog();
                assertEquals(state == 1 ? View.GONE : View.VISIBLE, d.findViewById(general_dialog_positive).getVisibility());
                // Either button closes the dialog and starts AutonymActivity, including the
                // negative one for state 1.
                tap(view(d), state == 1 ? general_dialog_negative : general_dialog_positive);
                assertFalse(d.isShowing());
                assertEquals(AutonymActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            }
        } finally {
            user.setVerifyState(old);
        }
    }

    @Test
    public void settingsMeasureAndClearTheImageCacheAndSwitchReminders() throws Exception {
        DiskCache cache = ImageLoader.getInstance().getDiskCache();
        cache.clear();
        // 5 << 10 is 5120 bytes, shown as 5KB on the settings screen.
        cache.save("http://pic.freight.example/settings.png", new ByteArrayInputStream(new byte[5 << 10]), null);
        // Silence 1 is shown as a checked box.
        controller.setSilence(1);
        MainActivity main = open(MainActivity.class, null);
        tap(centre(main), fragment_main_centre_seting);
        SetingActivity s = follow(main, SetingActivity.class);
        View v = view(s);
        assertEquals("5KB", text(v, activity_seting_clear_text));
        // Clearing empties the disk cache directory and resets the shown size.
        tap(v, activity_seting_clear);
        assertEquals("0KB", text(v, activity_seting_clear_text));
        assertEquals(0, cache.getDirectory().listFiles().length);

        CheckBox box = v.findViewById(activity_seting_silence);
        assertTrue(box.isChecked());
        // Unchecking sets silence 0 and writes end hour 23 to the push client's preferences;
        // checking again restores 1 and end hour 0.
        box.performClick();
        assertEquals(0, controller.getSilence());
        // the push client is silenced all day (its stand-in keeps the window it is given)
        assertEquals(23, s.getSharedPreferences("cn.jpush.android", 0).getInt("silence_end_hour", -1));
        box.performClick();
        assertEquals(1, controller.getSilence());
        assertEquals(0, s.getSharedPreferences("cn.jpush.android", 0).getInt("silence_end_hour", -1));

        // formatSize: below 1 KB "0K", then whole MB / GB / TB (KB above)
        long[] sizes = {1023, 1 << 20, 3L << 30, 1L << 40};
        String[] texts = {"0K", "1MB", "3GB", "1TB"};
        // 1023 is under 1 KB, 1 << 20 is 1 MiB, 3L << 30 is 3 GiB and 1L << 40 is 1 TiB; long
        // shifts are needed because 3 << 30 and 1 << 40 overflow an int.
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(texts[i], s.formatSize(sizes[i]));
        }
    }

    @Test
    public void shipperInfoComesFromTheWaybillAndTheServer() throws Exception {
        // Posts a waybill as a shipper, with a loading time one day ahead (86,400,000 ms) and
        // bcode and ecode set, and returns its id.
        int id = TestSupport.releaseAsShipper(Map.of("loadtime", String.valueOf(System.currentTimeMillis() + 86_400_000L),
                "bcode", "110105", "ecode", "310115"));
        Waybill w = (Waybill) TestSupport.call(r -> new WaybillClient().queryWaybill(id, r)).obj;
        // ShipperEntity is Serializable, so it can travel as the "entity" extra.
        Intent intent = new Intent().putExtra("entity", w.getUser());
        withoutServer(() -> {
            // Without a server, only the passed entity is shown: the phone and the unverified name
            // text.
            View v = view(open(UInfoActivity.class, intent));
            shadowOf(getMainLooper()).idle();
            assertEquals("13900000000", text(v, activity_uinfo_phone));
            assertEquals("尚未成功认证", text(v, activity_uinfo_name));
        });
        View v = view(open(UInfoActivity.class, intent));
        // With the server, the screen loads the shipper's verified name, shows the autonym view
        // and hides the protect view.
        await(() -> "演示货主".equals(text(v, activity_uinfo_name)));
        assertEquals(View.VISIBLE, v.findViewById(activity_uinfo_autonym).getVisibility());
        assertEquals(View.GONE, v.findViewById(activity_uinfo_protect).getVisibility());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume with the given intent, which
        // may be null.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View view(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static View view(Dialog d) {
        return d.getWindow().getDecorView();
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        // Idling the main looper after the click runs work the click posted before the next
        // assertion.
        shadowOf(getMainLooper()).idle();
    }

    /** Shows the centre page of MainActivity and returns the fragment's view. */
    private static View centre(MainActivity main) {
        tap(view(main), activity_main_tab_centre);
        // The centre fragment is found by its tag "centre".
        return main.getSupportFragmentManager().findFragmentByTag("centre").getView();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Opens the next activity with the intent that started it, so its extras carry over.
        return open(type, next);
    }

    /** Taps the view that opens the photo popup, then one of its buttons; returns the request started. */
    private static IntentForResult pick(Activity host, View root, int opener, int button, int requestCode) {
        tap(root, opener);
        // The latest popup the application shows is the photo chooser.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(button).performClick();
        // Clicking a button must also dismiss the popup.
        assertFalse(popup.isShowing());
        // There is nothing to answer yet; this only collects the request the button started.
        return result(host, null, null, requestCode);
    }

    /** Answers a request with RESULT_OK (if any), then returns the next one started (if a code is given). */
    private static IntentForResult result(Activity host, IntentForResult request, Intent data, int nextCode) {
        if (request != null) {
            shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, data);
        }
        // A negative code means no further request is expected, as after the final crop.
        if (nextCode < 0) {
            return null;
        }
        IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        // Only the low 16 bits are compared, because a request started from a fragment carries its
        // fragment index in the upper bits: (1 << 16) + 53 is 65589, and 65589 & 0xffff is 53.
        assertEquals(nextCode, next.requestCode & 0xffff);
        return next;
    }

    /** The ID photo by camera (101) and crop (103), then submit: under review. */
    private static void submit(AutonymActivity a) throws Exception {
        View v = view(a);
        IntentForResult camera = pick(a, v, fragment_autonym_shipper_idphoto, general_popupwindow_camera, 101);
        Files.write(new File(MediaScan.scanned).toPath(), PNG);
        // Answers the camera, collects the crop request (103), then answers the crop with nothing
        // further expected.
        result(a, result(a, camera, null, 103), null, -1);
        tap(v, fragment_autonym_shipper_submit);
        await(() -> "提交审核中...".equals(text(v, fragment_autonym_shipper_state)));
        // Submit stays disabled while the request is under review.
        assertFalse(v.findViewById(fragment_autonym_shipper_submit).isEnabled());
    }

    /** The device's media provider: below API 30 a camera output file is scanned into it (see Intent). */
    public static class MediaScan extends ContentProvider {
        /**
         * Static because the provider instance is created by Robolectric, not the test; the tests
         * read it after the camera button is clicked.
         */
        static String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Records the path passed as arg and answers with a fixed media uri under
            // EXTRA_STREAM.
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * The other provider methods return null or 0, so any query or change gets nothing back.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
