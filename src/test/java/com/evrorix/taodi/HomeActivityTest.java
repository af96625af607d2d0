/*
 * Exercises the home screen under Robolectric: the first-run statement dialog, the config-driven
 * message dialog and drawer items, the drawer and toolbar actions, and the two list tabs. Each
 * test builds HomeActivity with setup(), acts through dialog buttons, menu ids or list rows, and
 * then checks the intents started and the "preferences" file. StubServer.config and the AdManager
 * singleton are shared static state, so a test changes them before building another home and
 * checks that new home.
 */
package com.evrorix.taodi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.ListFragment;

import cn.jiyihezi.evrorix.R;

import com.evrorix.taodi.Activity.CouponActivity;
import com.evrorix.taodi.Activity.HomeActivity;
import com.evrorix.taodi.Activity.SearchActivity;
import com.evrorix.taodi.Activity.ShowActivity;
import com.evrorix.taodi.Activity.WebActivity;
import com.evrorix.taodi.manager.AdManager;
import com.evrorix.taodi.model.Score;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

public class HomeActivityTest extends AppTest {

    /**
     * Seeding and checking agree_statement here only works if this is the same file the home
     * screen uses.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /**
     * Marks the statement agreed so that the dialog shown is the config message, not the
     * statement. commit() writes synchronously, so the flag is already stored when the activity is
     * built, which happens only after awaitConfig returns.
     */
    private HomeActivity agreedHome() throws Exception {
        prefs().edit().putBoolean("agree_statement", true).commit();
        awaitConfig(true);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * The button argument is an AlertDialog.BUTTON_* constant and acts on the most recent dialog.
     * The idle afterwards lets the click's effects land before the caller asserts.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idleFor(0);
    }

    @Test
    public void statementShowsUntilAgreed() {
        // With no agreement stored, the first dialog shows the user statement.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(app.getString(R.string.user_statement_content), dialogMessage());
        // Declining must store false and finish the activity. The getBoolean default of true means
        // the check passes only if false was actually written.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(prefs().getBoolean("agree_statement", true));
        assertTrue(home.isFinishing());

        // The statement shows again on a second build. Agreeing stores true, which is again
        // checked against the opposite default.
        Robolectric.buildActivity(HomeActivity.class).setup();
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("agree_statement", false));
    }

    @Test
    public void agreedHomeShowsMessageAndDrawerItems() throws Exception {
        HomeActivity home = agreedHome();
        // The message's title is the dialog text, and its positive button opens the message url.
        assertEquals(StubServer.config.getJSONObject("message").getString("title"), dialogMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(StubServer.config.getJSONObject("message").getString("url"), nextStarted().getDataString());
        Menu drawer = ((NavigationView) home.findViewById(R.id.navigation)).getMenu();
        assertTrue(drawer.findItem(R.id.action_remove_ad).isVisible());
        assertTrue(drawer.findItem(R.id.action_donate).isVisible());

        // With ads off and action_donate set to "0", both items are hidden on a newly built home.
        AdManager.getInstance().setAdShow(false);
        StubServer.config.put("action_donate", "0");
        drawer = ((NavigationView) agreedHome().findViewById(R.id.navigation)).getMenu();
        assertFalse(drawer.findItem(R.id.action_remove_ad).isVisible());
        assertFalse(drawer.findItem(R.id.action_donate).isVisible());

        // With ads back on, can_remove_ad "0" alone is enough to hide the remove-ad item.
        AdManager.getInstance().setAdShow(true);
        StubServer.config.put("can_remove_ad", "0");
        drawer = ((NavigationView) agreedHome().findViewById(R.id.navigation)).getMenu();
        assertFalse(drawer.findItem(R.id.action_remove_ad).isVisible());
    }

    @Test
    public void menuAndDrawerOpenTheirScreens() throws Exception {
        HomeActivity home = agreedHome();
        Menu drawer = ((NavigationView) home.findViewById(R.id.navigation)).getMenu();
        String asset = "file:///android_asset/html/";
        // Each row is {menu id, title extra, url prefix, menu extra}. Server pages carry the
        // "more" menu, and bundled assets carry "". The course url is checked only up to "sign=",
        // so its value is not pinned.
        Object[][] pages = {
                {R.id.action_ocarina_store, "陶笛商城", server + "/web/item.php?action=taodi", "more"},
                {R.id.action_ocarina_book, "陶笛教程", server + "/static/taodijiaocheng/app/index.html?sign=", "more"},
                {R.id.action_qiupu, "求谱须知", asset + "app_qiupu.html", ""},
                {R.id.action_developer, "关于我们", asset + "app_developer.html", ""},
                {R.id.action_copyright, "版权声明", asset + "app_statement.html", ""},
                {R.id.action_version, "版本信息", asset + "app_version.html", ""},
                {R.id.action_donate, "打赏支持", asset + "app_donate.html", ""}};
        for (Object[] page : pages) {
            drawer.performIdentifierAction((Integer) page[0], 0);
            Intent intent = nextStarted();
            assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(page[1], intent.getStringExtra("title"));
            // The actual url doubles as the failure message, so a mismatch shows the full address.
            assertTrue(intent.getStringExtra("url"), intent.getStringExtra("url").startsWith((String) page[2]));
            assertEquals(page[3], intent.getStringExtra("menu"));
        }
        // Feedback leaves the app with a view intent whose query has thread_key=taodi.
        drawer.performIdentifierAction(R.id.action_feedback, 0);
        Intent feedback = nextStarted();
        assertEquals(Intent.ACTION_VIEW, feedback.getAction());
        assertEquals("taodi", feedback.getData().getQueryParameter("thread_key"));
        drawer.performIdentifierAction(R.id.action_remove_ad, 0);
        assertEquals(CouponActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.action_search);
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());

        DrawerLayout drawerLayout = home.findViewById(R.id.drawer_layout);
        // The starting state is read rather than assumed, so the test only requires that the home
        // button toggles the drawer.
        boolean open = drawerLayout.isDrawerOpen(GravityCompat.START);
        shadowOf(home).clickMenuItem(android.R.id.home);
        // Thirty steps of 20 ms give 600 ms of clock. computeScroll between the steps moves the
        // slide forward.
        for (int frame = 0; frame < 30; frame++) { // the drawer slides as the view draws
            idleFor(20);
            drawerLayout.computeScroll();
        }
        assertEquals(!open, drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void tabsListCatalogAndRecentScores() throws Exception {
        prefs().edit().putBoolean("agree_statement", true).commit();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idleFor(0);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so tab 0
        // is the catalog and tab 1 the recent list.
        String tag = "android:switcher:" + R.id.view_pager + ":";
        ListFragment all = (ListFragment) controller.get().getSupportFragmentManager().findFragmentByTag(tag + 0);
        ListFragment recent = (ListFragment) controller.get().getSupportFragmentManager().findFragmentByTag(tag + 1);
        assertEquals(5, all.getListAdapter().getCount());
        assertEquals("茉莉花", all.getListAdapter().getItem(0));
        assertEquals(0, recent.getListAdapter().getCount());

        // Rows 1, 0, 1 are opened in turn, and each time ShowActivity is built from the intent so
        // that the read is recorded.
        for (int position : new int[] {1, 0, 1}) {
            all.getListView().performItemClick(null, position, position);
            Intent show = nextStarted();
            assertEquals(all.getListAdapter().getItem(position), ((Score) show.getSerializableExtra("qupu")).getTitle());
            Robolectric.buildActivity(ShowActivity.class, show).setup();
        }
        // Pause and resume refresh the recent tab. The reads were row 1, row 0, row 1. The repeat
        // collapses into one entry at the front, giving 送别 (row 1) and then 茉莉花 (row 0), a count
        // of 2.
        controller.pause().resume();
        ListAdapter read = recent.getListAdapter();
        assertEquals(2, read.getCount());
        assertEquals("送别", read.getItem(0));
        assertEquals("茉莉花", read.getItem(1));
    }
}
