/*
 * Covers app start and the home screen with Robolectric against the test server: application init,
 * the launch screen timing out into MainActivity, the cached login replayed after cookies are
 * dropped, and the server answering session states 2 and 3. main() builds MainActivity and idles
 * the main looper so posted work runs before checks. next and nextClass read the screens the
 * application was asked to start, and each call takes one off the queue. State kept between starts
 * lives in shared preferences and files, so several tests build MainActivity more than once to see
 * what the previous start saved.
 */
package com.Valrerel.Carry_O;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valrerel.Carry_O.Activity.LaunchActivity;
import com.Valrerel.Carry_O.Activity.MainActivity;
import com.Valrerel.Carry_O.Client.AdClient;
import com.Valrerel.Carry_O.Expand.ApplicationEx;
import com.Valrerel.Carry_O.Service.BackgroundService;
import com.Valrerel.Carry_O.cache.FileUtils;
import com.Valrerel.Carry_O.controller.LaunchController;
import com.Valrerel.Carry_O.controller.UserController;
import com.Valrerel.Carry_O.model.AddressInfo;
import com.Valrerel.Carry_O.model.ShipperEntity;
import com.Valrerel.Carry_O.model.Waybill;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import okhttp3.OkHttpClient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 and 2: the start (application, launch image, cached session, session codes 2 and 3) and the
 * home screen (banner, notice, entries and pages of MainActivity), against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static ActivityController<MainActivity> main() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling runs the work the activity posted during setup, so checks see its first state.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The simple name of the next screen started, or null. */
    private String nextClass() {
        Intent i = next();
        // Strips everything up to the last dot, leaving the simple class name.
        return i == null ? null : i.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    /** The url the current banner page opens when clicked. */
    private String clickBanner(MainActivity m) {
        ViewPager pager = (ViewPager) m.findViewById(R.id.activity_main_banner);
        ((View) pager.getAdapter().instantiateItem(new FrameLayout(m), pager.getCurrentItem())).performClick();
        return next().getDataString();
    }

    private File loginCache() {
        return new File(app.getFilesDir(), "LOGIN_CACHE");
    }

    @Test
    public void startInitsAndShowsCachedLaunchImageThenMain() {
        TestSupport.server();
        assertNotNull(ApplicationEx.getManager());
        assertTrue(ImageLoader.getInstance().isInited());
        // Application start asked for BackgroundService.
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A first start has fetched the launch picture and shown the guide.
        new LaunchController().markGuideShown();
        // The launch picture counts as fetched once its path is stored in the LaunchController
        // preferences.
        TestSupport.await(() -> app.getSharedPreferences("LaunchController", 0).contains("path"));

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertNotNull(((ImageView) launch.findViewById(R.id.activity_launch_image)).getDrawable());
        // With the guide already shown, the pager stays hidden and only the launch image is
        // visible.
        assertEquals(View.GONE, launch.findViewById(R.id.activity_launch_viewpager).getVisibility());
        // Two seconds of looper time let the launch delay run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("MainActivity", nextClass());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void cachedSessionLogsInAgainAfterRestart() {
        TestSupport.login("13800004411");
        // A new process: the HTTP client has no cookies, only the cached session is left.
        OkHttpClient client = ReflectionHelpers.getField(FileUtils.getInstance(), "client");
        ReflectionHelpers.<Map<?, ?>>getField(client.cookieJar(), "store").clear();
        // Deleting the cache lets the await below see autoLogin write it back.
        assertTrue(loginCache().delete());

        main();
        // autoLogin saves the cache again when the server accepts the session.
        TestSupport.await(() -> loginCache().exists());
        assertTrue(UserController.getInstance().isLoggedIn());
        // A successful auto-login starts no prompt.
        assertNull(next());
    }

    @Test
    public void sessionCode2AfterALogoutClearsTheSession() {
        TestSupport.login("13800004412");
        // The client's logout ends the session on the server (as on another device); the auto-login gets
        // state 2. The prompt it leads to is AccountTest's login.
        String ticket = UserController.getInstance().getUserInfo().getTicket();
        UserController.getInstance().getUserClient().logout();
        // Waits until the server itself reports state 2 for the old ticket, so the auto-login
        // below sees the session as already ended.
        TestSupport.await(() -> TestSupport.post("/api/user/myselfinfo", "ticket", ticket).getIntValue("state") == 2);

        main();
        TestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The prompt intent carries what=2, the user is logged out, and the cached session is
        // deleted.
        assertEquals(2, next().getIntExtra("what", 0));
        assertFalse(UserController.getInstance().isLoggedIn());
        assertFalse(loginCache().exists());
    }

    @Test
    public void sessionCode3ShowsVerificationPrompt() {
        TestSupport.verifiedDriver("13800004413");
        ActivityController<MainActivity> c = main();
        // Verified on this phone, rejected after an incomplete resubmission from another: the cache still says 3.
        TestSupport.post("/api/user/submitverify", "ticket", UserController.getInstance().getUserInfo().getTicket());
        // Any call with the session now gets state 3; releaseNow with empty addresses is one such
        // call, and its own result is not read.
        UserController.getInstance().releaseNow(new AddressInfo(), new AddressInfo(), new TestSupport.Result());
        TestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = next();
        assertEquals(3, intent.getIntExtra("what", 0));
        assertTrue(UserController.getInstance().isLoggedIn());

        c.newIntent(intent);                                         // the prompt: AccountTest's verifyStatus
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        // The dialog's message opens with the text telling the user that the review of the
        // uploaded material failed.
        assertTrue(TestSupport.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                R.id.general_dialog_message).startsWith("您上传的资料审核失败了"));
    }

    /** Native graphics decode the cached pictures; that is another sandbox, so it keeps the server the setting names. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bannerShowsBuiltInPairThenCachedAdsAndScrolls() {
        // The test server is started only when no carry_o.server property names another one.
        if (System.getProperty("carry_o.server") == null) TestSupport.server();
        MainActivity m = main().get();
        // The built-in pair gives two indicator dots.
        assertEquals(2, ((ViewGroup) m.findViewById(R.id.activity_main_indicator)).getChildCount());
        assertEquals("http://www.cargo-app.example/", clickBanner(m));
        ViewPager pager = (ViewPager) m.findViewById(R.id.activity_main_banner);
        int item = pager.getCurrentItem();
        // Three seconds of looper time move the pager on by one page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(item + 1, pager.getCurrentItem());

        // The served ads and their pictures are cached, and shown from the next start.
        TestSupport.await(() -> app.getSharedPreferences("AdPagerController", 0).contains("banner"));
        // A new start shows the cached ads instead of the built-in pair.
        assertEquals("http://www.freight.example/activity/1", clickBanner(main().get()));

        // One cached picture missing: the built-in pair again.
        assertTrue(FileUtils.CachedFileLoader.getCacheFile(app, "banner/banner_2.png", false).delete());
        assertEquals("http://www.cargo-app.example/", clickBanner(main().get()));
    }

    @Test
    public void noticeShownUntilReadThenHidden() {
        TestSupport.server();
        MainActivity m = main().get();
        View bar = m.findViewById(R.id.activity_main_notice);
        // The notice bar appears only after the server's answer, hence the wait.
        TestSupport.await(() -> bar.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) m.findViewById(R.id.activity_main_notice_text)).getText().toString().startsWith("欢迎使用"));

        // Not read yet: the next start shows the stored notice; a click opens it, close hides it.
        m = main().get();
        View bar2 = m.findViewById(R.id.activity_main_notice);
        TestSupport.await(() -> bar2.getVisibility() == View.VISIBLE);
        bar2.performClick();
        assertEquals("http://www.freight.example/notice/1", next().getDataString());
        m.findViewById(R.id.activity_main_notice_close).performClick();
        // Closing sets the bar to INVISIBLE for this start only.
        assertEquals(View.INVISIBLE, bar2.getVisibility());

        // Read: stays hidden once the server has answered that nothing is newer.
        m = main().get();
        TestSupport.Result answered = new TestSupport.Result();
        // Asking for notices newer than Long.MAX_VALUE returns nothing newer, and after that
        // answer the bar is GONE.
        new AdClient().notice(Long.MAX_VALUE, answered);
        answered.await();
        assertEquals(View.GONE, m.findViewById(R.id.activity_main_notice).getVisibility());
    }

    @Test
    public void homeEntriesAndPagesRouteToScreens() {
        TestSupport.login("13800004414");
        MainActivity m = main().get();
        // Entries and expected screens are parallel arrays, index for index.
        int[] entries = {R.id.activity_main_cargo, R.id.activity_main_release, R.id.activity_main_record, R.id.activity_main_message};
        String[] screens = {"CargoActivity", "ReleaseActivity", "RecordActivity", "MessageActivity"};
        for (int i = 0; i < entries.length; i++) {
            m.findViewById(entries[i]).performClick();
            assertEquals(screens[i], nextClass());
        }

        // My waybills (ListsTest): the host opens the shipper's info and calls him.
        ShipperEntity shipper = new ShipperEntity();
        shipper.setPhone("13900000000");
        Waybill w = new Waybill().setId(1).setUser(shipper);
        // onHeaderClick and onCallClick are called directly with a waybill whose shipper has only
        // a phone set.
        m.onHeaderClick(w);
        assertEquals("UInfoActivity", nextClass());
        m.onCallClick(w);
        assertEquals("tel:13900000000", next().getDataString());

        // The centre: shown and hidden with its tab; its items open their screens, the others nothing.
        Fragment centre = m.getSupportFragmentManager().findFragmentByTag("centre");
        m.findViewById(R.id.activity_main_tab_centre).performClick();
        // Fragment transactions commit on the looper, so it is idled before isHidden is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(centre.isHidden());
        int[] items = {R.id.fragment_main_centre_personage, R.id.fragment_main_centre_bank, R.id.fragment_main_centre_message,
                R.id.fragment_main_centre_seting, R.id.fragment_main_centre_talking, R.id.fragment_main_centre_shop};
        // The shop item expects null: it starts no screen.
        String[] opens = {"AutonymActivity", "BillActivity", "MessageActivity", "SetingActivity", "ComplainActivity", null};
        for (int i = 0; i < items.length; i++) {
            centre.getView().findViewById(items[i]).performClick();
            assertEquals(opens[i], nextClass());
        }
        m.findViewById(R.id.activity_main_tab_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(centre.isHidden());
        assertEquals(View.VISIBLE, m.findViewById(R.id.activity_main_home).getVisibility());
    }
}
