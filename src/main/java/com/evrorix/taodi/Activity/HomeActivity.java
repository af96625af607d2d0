/*
 * Builds the main screen: a tabbed ViewPager of fragments from HomeTabsAdapter, plus a navigation
 * drawer opened from the action bar. Drawer items are routed through onOptionsItemSelected, which
 * starts the matching screen or web page and then closes the drawer. On launch, hasAgreed reads
 * the "agree_statement" flag from the private "preferences" file. If the flag is not set, the
 * disclaimer is shown, and saveAgreement stores the user's choice; otherwise any server message
 * from AppConfig is shown.
 */
package com.evrorix.taodi.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import cn.jiyihezi.evrorix.R;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.evrorix.taodi.Activity.ui.adapter.HomeTabsAdapter;
import com.evrorix.taodi.common.base.BaseActivity;
import com.evrorix.taodi.common.util.NullUtil;
import com.evrorix.taodi.common.util.StringUtil;
import com.evrorix.taodi.common.web.BrowserHelper;
import com.evrorix.taodi.manager.AdManager;
import com.evrorix.taodi.config.AppConfig;

import org.json.JSONObject;

public class HomeActivity extends BaseActivity {
    /**
     * Every read and write goes through this one private file, so hasAgreed sees exactly what
     * saveAgreement stored.
     */
    private SharedPreferences prefs() {
        return getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /**
     *保存自己是否同意免责声明到配置文件
     */
    private void saveAgreement(boolean value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("agree_statement", value);
        // commit writes synchronously, so the choice is saved before finish() runs on the decline
        // path.
        editor.commit();
    }

    /**
     *判断用户是否已经同意免责声明
     */
    private boolean hasAgreed() {
        // Defaults to false, so a fresh install always sees the disclaimer first.
        return prefs().getBoolean("agree_statement", false);
    }

    /**
     *弹出服务器发来的消息
     */
    private void showMessage() {
        final JSONObject message = AppConfig.getInstance().optObject("message");
        // A missing message object or an empty title skips the dialog, since the title is the only
        // text shown.
        if (NullUtil.isNull(message) || message.optString("title", "").equalsIgnoreCase("")) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message.optString("title"));
        builder.setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The url is read again at click time, and confirm opens it only if it is not
                // empty; otherwise confirm just closes the dialog.
                String url = message.optString("url", "");
                if (StringUtil.notEmpty(url)) {
                    BrowserHelper.startBrowser(HomeActivity.this, url);
                }
            }
        });

        // A cancel button is added only when there is a link, so a message without a link has a
        // single confirm button.
        if (StringUtil.notEmpty(message.optString("url", ""))) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        builder.create().show();
    }

    /**
     *显示免责声明并保存用户选择
     */
    private void showStatement() {
        // If the dialog is dismissed without pressing either button, nothing is saved and the
        // disclaimer appears again on the next launch.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.user_statement);
        builder.setMessage(R.string.user_statement_content);

        builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveAgreement(true);
            }
        });

        builder.setNegativeButton(R.string.deagree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining stores false and closes the home screen.
                saveAgreement(false);
                finish();
            }
        });
        builder.show();
    }

    /**
     *切换打开或关闭第三方菜单
     */
    private void toggleDrawer() {
        // Closes the drawer when it is open and opens it otherwise; after a drawer action the
        // drawer is open, so this closes it.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.navigation);
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(navigationView);
        }else{
            drawerLayout.openDrawer(navigationView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        //创建主页用的Fragments
        HomeTabsAdapter adapter = new HomeTabsAdapter(this, getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.view_pager);
		viewPager.setAdapter(adapter);
		// Up to four pages on each side of the current tab are kept alive, so switching tabs does
		// not rebuild their fragments.
		viewPager.setOffscreenPageLimit(4);
        TabLayout tabLayout = findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);

        //设置标题栏
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);       //显示菜单箭头
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp);

        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // Registered as a drawer listener and synced so the toggle matches the drawer's current
        // open state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.action_open, R.string.action_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        //设置第三方菜单内容选项回调函数
        NavigationView navigationView = findViewById(R.id.navigation);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Drawer selections reuse the options-menu switch, so each drawer item id is
                // handled there.
                return HomeActivity.this.onOptionsItemSelected(menuItem);
            }
        });
        // The remove-ad entry is visible only while ads are shown and removal is allowed; the
        // donate entry is visible only when the config value "action_donate" (default "0") passes
        // StringUtil.isTrue.
        navigationView.getMenu().findItem(R.id.action_remove_ad).setVisible(
                AdManager.getInstance().shouldAdShow() && AdManager.getInstance().canRemoveAd());
        navigationView.getMenu().findItem(R.id.action_donate).setVisible(
                StringUtil.isTrue(AppConfig.getInstance().optString("action_donate", "0")));

        //如果同意免责声明，则显示服务器消息，否则显示免责声明
        if (hasAgreed()) {
            showMessage();
        } else {
            showStatement();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                startActivity(new Intent(HomeActivity.this, SearchActivity.class));
                return true;

            case R.id.action_remove_ad:
                startActivity(new Intent(HomeActivity.this, CouponActivity.class));
                // Drawer actions start their target first and then close the drawer via
                // toggleDrawer.
                toggleDrawer();
                return true;

            case R.id.action_ocarina_store:
                WebActivity.store(HomeActivity.this);
                toggleDrawer();
                return true;

            case R.id.action_ocarina_book:
                WebActivity.book(HomeActivity.this);
                toggleDrawer();
                return true;

            case R.id.action_qiupu:
                WebActivity.qiupu(HomeActivity.this);
                toggleDrawer();
                return true;

            case R.id.action_developer:
                WebActivity.developer(HomeActivity.this);
                toggleDrawer();
                return true;

            case R.id.action_copyright:
                WebActivity.copyright(HomeActivity.this);
                toggleDrawer();
                return true;

            case R.id.action_version:
                WebActivity.version(HomeActivity.this);
                toggleDrawer();
                return true;

            case R.id.action_donate:
                WebActivity.donate(HomeActivity.this);
                toggleDrawer();
                return true;

            case R.id.action_feedback:
                WebActivity.feedback(HomeActivity.this);
                toggleDrawer();
                return true;

            // The home arrow opens or closes the drawer, using the same open check as
            // toggleDrawer.
            case android.R.id.home:
                final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                final NavigationView navigationView = findViewById(R.id.navigation);
                if(drawerLayout.isDrawerOpen(navigationView)){
                    drawerLayout.closeDrawer(navigationView);
                }else{
                    drawerLayout.openDrawer(navigationView);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
