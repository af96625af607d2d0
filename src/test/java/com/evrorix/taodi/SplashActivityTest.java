/*
 * Exercises the splash screen on each path toward HomeActivity: the launcher intent, an image with
 * a countdown that a tap can skip, a back press that cancels the jump, and an INTERNET permission
 * that must be granted first. Tests set show_splash in StubServer.config before building, wait
 * with awaitConfig(false), and advance time with idleFor. They then read nextStarted, where null
 * means no activity was started in that window.
 */
package com.evrorix.taodi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import cn.jiyihezi.evrorix.R;

import com.evrorix.taodi.Activity.HomeActivity;
import com.evrorix.taodi.Activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

public class SplashActivityTest extends AppTest {

    /** The start, as a user starts the app: the launcher syncs the config and goes home. */
    @Test
    public void launcherSyncsConfigAndGoesHome() throws Exception {
        // The launcher activity is resolved from the package manager instead of being named, so
        // the test also checks which activity starts the app.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        awaitConfig(false);
        // With the default config, 500 ms after the config arrives is enough for the jump home.
        idleFor(500);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        System.out.println("Started " + splash.getClass().getSimpleName() + ", now showing HomeActivity");
    }

    /**
     * Turns the image on in the served config, builds the splash, and waits for the config.
     * Callers' time offsets therefore start from a splash that has its config.
     */
    private static SplashActivity splashWithImage() throws Exception {
        StubServer.config.put("show_splash", "1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        awaitConfig(false);
        return splash;
    }

    @Test
    public void splashImageCountsDownThenGoesHome() throws Exception {
        SplashActivity splash = splashWithImage();
        // After one second, the config's hint and the first countdown text are both shown.
        idleFor(1000);
        TextView timer = splash.findViewById(R.id.timerTextView);
        assertEquals(StubServer.config.getString("splash_hint"),
                ((TextView) splash.findViewById(R.id.hintTextView)).getText().toString());
        assertEquals("10秒后跳过", timer.getText().toString());

        // Tapping the image opens splash_jump_url with a view intent, and the countdown keeps
        // running.
        splash.findViewById(R.id.itemImageView).performClick();
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(StubServer.config.getString("splash_jump_url"), link.getDataString());

        // Nine more seconds bring the text to its last step with no jump yet. One more second, ten
        // in all, starts HomeActivity.
        idleFor(9000);
        assertEquals("1秒后跳过", timer.getText().toString());
        assertNull(nextStarted());
        idleFor(1000);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void tapOnTimerSkipsOnce() throws Exception {
        SplashActivity splash = splashWithImage();
        idleFor(3000);
        // Tapping the timer at three seconds goes home at once.
        splash.findViewById(R.id.timerTextView).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Ten more seconds pass the countdown's end, and nothing starts again, so the skip also
        // stopped the countdown.
        idleFor(10000);
        assertNull(nextStarted());
    }

    @Test
    public void backDuringSplashDoesNotGoHome() throws Exception {
        StubServer.config.put("show_splash", "1");
        // A leaveAfter of 0 leaves right after the config arrives, and 3000 leaves mid-countdown.
        // In both cases the 11 s wait outlasts the countdown, so any pending jump would have shown
        // up.
        for (long leaveAfter : new long[] {3000, 0}) { // while counting down, and before the image
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            awaitConfig(false);
            idleFor(leaveAfter);
            splash.get().onBackPressed();
            // The activity is fully torn down before waiting, so a late jump from a destroyed
            // splash would fail the check.
            splash.pause().stop().destroy();
            idleFor(11000);
            assertNull(nextStarted());
        }
    }

    @Test
    public void deniedPermissionKeepsSplashUntilGranted() throws Exception {
        // With INTERNET denied, setup requests the permission. The request is then answered by
        // hand with its own code and permission list.
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Manifest.permission.INTERNET + "权限被拒绝了, 请打开", ShadowToast.getTextOfLatestToast());
        // The denial also starts an intent. It is taken off the queue here so that the null check
        // below concerns only the jump home.
        nextStarted(); // the system's permission dialog
        idleFor(1000);
        assertNull(nextStarted());

        // Granting the same request resumes the normal path: the config loads, then HomeActivity
        // starts after 500 ms.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        awaitConfig(false);
        idleFor(500);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
