/*
 * Exercises the in-app browser through its static helpers. store(), start() and version() each
 * start an intent from a plain Activity, and open() builds WebActivity from that intent. The tests
 * check the title, the loaded url and its appCode header, and that links stay in the WebView with
 * the same header. They also check the menu chosen by the menu extra and the versionName method of
 * the NativeAPI bridge.
 */
package com.evrorix.taodi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import cn.jiyihezi.evrorix.R;

import com.evrorix.taodi.Activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

public class WebActivityTest extends AppTest {
    /**
     * Both fields are set by open() and refer to the latest page.
     */
    private WebActivity page;
    private ShadowWebView web;

    /** Opens the page that a helper starts, from an activity as the app does. */
    private void open(Intent intent) {
        page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Idles 20 ms after setup, before the WebView's shadow is fetched and read.
        idleFor(20);
        web = shadowOf((WebView) page.findViewById(R.id.webView));
    }

    @Test
    public void pageLoadsWithTheAppHeadersAndItsMenu() {
        // A bare Activity is enough as the caller, since only the intent it starts is used.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        WebActivity.store(home);
        open(shadowOf(home).getNextStartedActivity());
        assertEquals("陶笛商城", page.getSupportActionBar().getTitle());
        assertEquals(server + "/web/item.php?action=taodi", web.getLastLoadedUrl());
        assertEquals("taodi", web.getLastAdditionalHttpHeaders().get("appCode"));
        shadowOf(page).clickMenuItem(R.id.action_menu);
        assertEquals("javascript:toggleMenu()", web.getLastEvaluatedJavascript());

        String link = server + "/web/item.php?id=2";
        // Returning true means the client handled the link itself. The test then sees the link
        // loaded again with the appCode header.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading((WebView) page.findViewById(R.id.webView), link));
        assertEquals(link, web.getLastLoadedUrl());
        assertEquals("taodi", web.getLastAdditionalHttpHeaders().get("appCode"));
    }

    @Test
    public void browserMenuOpensThePageOutside() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The "browser" menu argument yields a menu whose first item opens the page outside the
        // app.
        WebActivity.start(home, "陶笛商城", server + "/web/item.php?id=3", "browser");
        open(shadowOf(home).getNextStartedActivity());
        // onCreateOptionsMenu is run on a fresh RoboMenu so the test can inspect which items the
        // menu extra produces.
        RoboMenu menu = new RoboMenu(page);
        page.onCreateOptionsMenu(menu);
        assertEquals(R.id.action_open_in_browser, menu.getItem(0).getItemId());
        shadowOf(page).clickMenuItem(R.id.action_open_in_browser);
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server + "/web/item.php?id=3", browser.getDataString());
    }

    @Test
    public void versionPageReadsTheVersionName() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The version page is a bundled asset, and its bridge reports the test build's version
        // name.
        WebActivity.version(home);
        open(shadowOf(home).getNextStartedActivity());
        assertEquals("file:///android_asset/html/app_version.html", web.getLastLoadedUrl());
        Object bridge = web.getJavascriptInterface("NativeAPI");
        // getDeclaredMethod with no parameter types finds only a no-argument versionName.
        Method versionName = bridge.getClass().getDeclaredMethod("versionName");
        versionName.setAccessible(true);
        assertEquals("1.0", versionName.invoke(bridge));
    }
}
