/*
 * Runs two launches in one Robolectric process against a FreightServer of its own. The server is
 * started on port 0, named to the app through the carry_o.server property before any activity
 * exists, and stopped in the finally block. launch() resolves the launcher intent for each start.
 * Each MainActivity is then built by hand from the intent the launcher recorded. TestSupport.await
 * pumps the main looper until the first run's downloads show, and shot() draws each window to a
 * PNG.
 */
package com.Valrerel.Carry_O;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.Valrerel.Carry_O.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import stub.server.FreightServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn -B -q test -Pstart, not part of the tests): starts the server stand-in, then the
 * app from its launcher; the first start shows the guide and fetches the stand-in's launch picture, banner
 * and notice, the second shows them. Saves screenshots of the launcher and the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * The carry_o.shots property picks the parent folder, else target; with neither set, the files
     * land in target/screenshots under the working directory.
     */
    private final File dir = new File(System.getProperty("carry_o.shots", "target"), "screenshots");

    @Test
    public void start() throws Exception {
        FreightServer server = FreightServer.start(0);
        System.setProperty("carry_o.server", server.baseUrl());
        try {
            // First start: the guide; "进入" on its last page opens the home screen, which caches the served banner.
            Activity launch = launch();
            ViewPager guide = (ViewPager) launch.findViewById(R.id.activity_launch_viewpager);
            // Jumps to the last page without smooth scrolling, so no scroll animation is pending
            // when the screenshot is drawn.
            guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
            File guideShot = shot(launch, "launcher-guide.png");
            launch.findViewById(R.id.activity_launch_enter).performClick();
            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    shadowOf(launch).getNextStartedActivity()).setup().get();
            // The second start only shows the served pictures once they are cached, so this waits
            // for both preference entries as well as the visible notice.
            TestSupport.await(() -> main.findViewById(R.id.activity_main_notice).getVisibility() == View.VISIBLE
                    && RuntimeEnvironment.getApplication().getSharedPreferences("AdPagerController", 0).contains("banner")
                    && RuntimeEnvironment.getApplication().getSharedPreferences("LaunchController", 0).contains("path"));

            // Second start: the served launch picture, then the home screen with the served banner and notice.
            launch = launch();
            File launchShot = shot(launch, "launcher.png");
            // Advances the paused looper's clock by two seconds so the launcher's timed hand-off
            // runs before the next started activity is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            MainActivity home = Robolectric.buildActivity(MainActivity.class,
                    shadowOf(launch).getNextStartedActivity()).setup().get();
            TestSupport.await(() -> home.findViewById(R.id.activity_main_notice).getVisibility() == View.VISIBLE);
            File homeShot = shot(home, "home.png");

            System.out.println("Screenshots:\n  " + guideShot + "\n  " + launchShot + "\n  " + homeShot);
            System.out.println("Release a waybill as the demo shipper (while a stand-in runs):\n  " + server.releaseCurl());
        } finally {
            server.stop();
        }
    }

    /** Starts the activity the launcher intent names, as the host does. */
    private Activity launch() throws ClassNotFoundException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Class.forName loads whichever class the manifest's launcher names; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private File shot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // With the xhdpi qualifier in @Config one dp is two pixels, so a decor 360dp wide gives a
        // bitmap 720 pixels wide; a decor not yet laid out has size zero, which createBitmap
        // rejects.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        dir.mkdirs();
        File file = new File(dir, name).getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
