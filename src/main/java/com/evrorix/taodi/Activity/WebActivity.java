/*
 * Hosts in-app web pages. The static launchers pack a title, a URL and a menu type into an Intent.
 * onCreate reads these back and sets up the WebView with JavaScript, DOM storage, a native bridge
 * and a progress bar. It hands loading and link handling to a BrowserHelper that acts as the
 * WebViewClient. The menu type stored at creation decides which options menu appears, and the menu
 * actions either call back into the page's JavaScript or open the current page in an external
 * browser. The feedback launcher is the one exception: it opens the external browser directly and
 * never starts this activity.
 */
package com.evrorix.taodi.Activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;

import cn.jiyihezi.evrorix.R;

import com.evrorix.taodi.common.base.BaseActivity;
import com.evrorix.taodi.common.util.AppInfo;
import com.evrorix.taodi.common.util.UrlBuilder;
import com.evrorix.taodi.common.web.BrowserHelper;
import com.evrorix.taodi.common.web.ProgressWebChromeClient;
import com.evrorix.taodi.config.AppConfig;

import java.util.HashMap;

public class WebActivity extends BaseActivity {
    private WebView webView;
    private BrowserHelper browser;
    private String menuType = "";
    private class AppInfoBridge {
        @JavascriptInterface
        public String versionName() {
            return AppInfo.getApplicationInfo().get("versionName");
        }
    }

    public static void book(Context context) {
        // The path goes through UrlBuilder.signUrl before loading. The "more" menu type gives this
        // page the in-page menu toggle.
        start(context, "陶笛教程", UrlBuilder.signUrl("/static/taodijiaocheng/app/index.html"), "more");
    }

    public static void copyright(Context context) {
        // The config key "app_statement_url" can replace the page; otherwise the bundled asset
        // HTML is shown.
        start(context, "版权声明", AppConfig.getInstance().optString("app_statement_url", "file:///android_asset/html/app_statement.html"), "");
    }

    public static void developer(Context context) {
        start(context, "关于我们", AppConfig.getInstance().optString("app_developer_url", "file:///android_asset/html/app_developer.html"), "");
    }

    public static void donate(Context context) {
        start(context, "打赏支持", AppConfig.getInstance().optString("app_donate_url", "file:///android_asset/html/app_donate.html"), "");
    }

    public static void feedback(Context context) {
        // Builds the query through double-brace initialization, an anonymous HashMap subclass
        // filled in its initializer, and opens the result outside the app.
        BrowserHelper.startBrowser(context, UrlBuilder.encodeUrl("/web/post.php", new HashMap<String, String>() {{
            put("thread_key", AppInfo.getApplicationInfo().get("appCode"));
            put("title", "反馈建议");
        }}));
    }

    public static void qiupu(Context context) {
        start(context, "求谱须知", AppConfig.getInstance().optString("app_qiupu_url", "file:///android_asset/html/app_qiupu.html"), "");
    }

    /**
     * The menu value chooses the options menu: "more" or "browser" pick a menu resource, and any
     * other value gets the default. Every launcher in this class passes a non-null string.
     */
    public static void start(Context context, String title, String url, String menu) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("menu", menu);
        context.startActivity(intent);
    }

    public static void store(Context context) {
        start(context, "陶笛商城", UrlBuilder.encodeUrl("/web/item.php", new HashMap<String, String>() {{
            put("action", "taodi");
        }}), "more");
    }

    public static void version(Context context) {
        start(context, "版本信息", "file:///android_asset/html/app_version.html", "");
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void toggleMenu() {
        // evaluateJavascript exists only from KitKat on, so older versions run the same call
        // through a javascript: URL. The empty callback discards the return value.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("javascript:toggleMenu()");
        } else {
            webView.evaluateJavascript("javascript:toggleMenu()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        Intent intent = getIntent();
        // This value is kept in a field because onCreateOptionsMenu runs later and switches on it.
        menuType = intent.getStringExtra("menu");
        String title = intent.getStringExtra("title");
        final String url = intent.getStringExtra("url");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (title != null) {
            actionBar.setTitle(title);
        }

        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // The bridge is added before any URL loads, so the first page's scripts can already see
        // NativeAPI.
        webView.addJavascriptInterface(new AppInfoBridge(), "NativeAPI");
        final ProgressBar progressBar = findViewById(R.id.progressBar);
        webView.setWebChromeClient(new ProgressWebChromeClient(progressBar));
        browser = new BrowserHelper(this, webView);
        // The same BrowserHelper instance later loads the URL with headers and serves the
        // open-in-browser menu action.
        webView.setWebViewClient(browser);

        // The load is posted to the WebView's queue with a 20 ms delay, so it starts after
        // onCreate has returned and the clients above are attached.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                browser.loadUrlWithHeaders(url);
            }
        }, 20);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        switch (menuType) {
            case "more":
                getMenuInflater().inflate(R.menu.menu_more, menu);
                return true;
            case "browser":
                getMenuInflater().inflate(R.menu.menu_browser, menu);
                return true;
            default:
                return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_open_in_browser:
                browser.startBrowser();
                return true;
            // Calls the page's own toggleMenu function, so this only has an effect on pages that
            // define it.
            case R.id.action_menu:
                toggleMenu();
                return true;
            // This is the up arrow that setDisplayHomeAsUpEnabled turned on; it closes this
            // activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
