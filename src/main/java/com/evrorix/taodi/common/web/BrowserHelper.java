package com.evrorix.taodi.common.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrorix.taodi.common.util.AppInfo;

/**
 * Keeps a WebView's navigation inside it, loading every page with the app's headers, and opens
 * pages in the external browser.
 */
public class BrowserHelper extends WebViewClient {
    private final Activity activity;
    private final WebView webView;

    public BrowserHelper(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    //在外部浏览器中打开网址
    public static void startBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void loadUrlWithHeaders(String url) {
        webView.loadUrl(url, AppInfo.getApplicationInfo());
    }

    //在外部浏览器中打开当前页面
    public void startBrowser() {
        startBrowser(activity, webView.getUrl());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        loadUrlWithHeaders(url);
        return true;
    }
}
