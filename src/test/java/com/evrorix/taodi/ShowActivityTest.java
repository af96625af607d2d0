/*
 * Exercises the score viewer, which is built from an intent carrying a Score under "qupu". It
 * checks several behaviors. Opening records the score in HistoryManager and loads its page from
 * the server with extra headers. A wake lock is held only while the viewer is resumed. A missing
 * network shows a dialog that closes the screen. The page gets a NativeAPI JavaScript bridge,
 * which call() reaches by reflection with the same names and arguments the page uses.
 */
package com.evrorix.taodi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import cn.jiyihezi.evrorix.R;

import com.evrorix.taodi.Activity.ShowActivity;
import com.evrorix.taodi.common.audio.SoundFontLoader;
import com.evrorix.taodi.manager.HistoryManager;
import com.evrorix.taodi.model.Score;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ShowActivityTest extends AppTest {

    /**
     * The score id here forms the page path checked later, /jianpu/<id>.html.
     */
    private ActivityController<ShowActivity> show() {
        Intent intent = new Intent(app, ShowActivity.class).putExtra("qupu", new Score("5f0c3b2e-0003", "欢乐颂"));
        return Robolectric.buildActivity(ShowActivity.class, intent).setup();
    }

    /** Calls a method of the page's NativeAPI bridge, as the page's script does. */
    private static Object call(Object bridge, String name, Object... args) throws Exception {
        // The lookup matches by name only and invokes the first method found, so bridge method
        // names are assumed unique. The args must fit that method, or invoke throws.
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                // The bridge class need not be public, so access checks are turned off before
                // invoking.
                method.setAccessible(true);
                return method.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void scoreIsRecordedAndLoadedWithTheAppHeaders() {
        ActivityController<ShowActivity> controller = show();
        // Opening the viewer puts the score at the head of the reading history.
        assertEquals("欢乐颂", HistoryManager.getInstance().readHistory().get(0).getTitle());
        ShadowWebView web = shadowOf((WebView) controller.get().findViewById(R.id.webView));
        assertEquals(server + "/jianpu/5f0c3b2e-0003.html", web.getLastLoadedUrl());
        // The versionName header matches the test build's version name, 1.0.
        assertEquals("1.0", web.getLastAdditionalHttpHeaders().get("versionName"));
        shadowOf(controller.get()).clickMenuItem(R.id.action_menu);
        assertEquals("javascript:toggleMenu()", web.getLastEvaluatedJavascript());

        // The lock is held after setup and released by pause.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        controller.pause();
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void offlineShowsTheErrorAndOkCloses() {
        // A null active network makes the viewer treat the device as offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ShowActivity activity = show().get();
        assertEquals("网络不通，请检查WiFi或蜂窝网络", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageBridgePlaysNotesAndSwitchesFullScreen() throws Exception {
        ShowActivity activity = show().get();
        Object bridge = shadowOf((WebView) activity.findViewById(R.id.webView)).getJavascriptInterface("NativeAPI");
        // Before loadSoundfont no note is loaded, so loadNote returns false.
        assertEquals(false, call(bridge, "loadNote", "C4"));

        call(bridge, "loadSoundfont");
        assertEquals(true, call(bridge, "loadNote", "C4"));
        // After the sound font loads, C4 succeeds and C9 still returns false.
        assertEquals(false, call(bridge, "loadNote", "C9"));
        call(bridge, "noteOn", 0, "C4", 100, 50);
        // The 50 ms idle lets the note's playback reach the SoundPool before the check.
        idleFor(50);
        // soundPool is a private field, so it is read by reflection from the piano loader.
        // Robolectric's shadow then reports whether the cached acoustic_grand_piano_C4.wav was
        // played.
        Field pool = SoundFontLoader.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        SoundPool soundPool = (SoundPool) pool.get(SoundFontLoader.getInstance("acoustic_grand_piano"));
        assertTrue(shadowOf(soundPool).wasPathPlayed(new File(app.getCacheDir(), "acoustic_grand_piano_C4.wav").getPath()));

        // Each call flips full screen: the first hides the action bar and the second shows it
        // again. The idle after each call lets the change take effect before the check.
        call(bridge, "switchFullScreen");
        idleFor(0);
        assertFalse(activity.getSupportActionBar().isShowing());
        call(bridge, "switchFullScreen");
        idleFor(0);
        assertTrue(activity.getSupportActionBar().isShowing());
    }
}
