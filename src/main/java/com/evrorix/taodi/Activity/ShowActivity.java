/*
 * Shows one score in a WebView. start packs the Score as the "qupu" extra; onCreate reads it back,
 * records it in HistoryManager and sets the title. Offline, it shows an error and exits; otherwise
 * it loads the score page with JsBridge exposed as "NativeAPI". Through JsBridge, page script
 * loads a piano soundfont, starts and stops notes, and asks for full screen. The full-screen
 * request is posted to FullScreenHandler, because JavascriptInterface methods run off the main
 * thread. A screen wake lock is acquired in onResume and released in onPause.
 */
package com.evrorix.taodi.Activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import cn.jiyihezi.evrorix.R;

import com.evrorix.taodi.common.audio.SoundFontLoader;
import com.evrorix.taodi.common.base.BaseActivity;
import com.evrorix.taodi.common.util.AppInfo;
import com.evrorix.taodi.common.util.NetUtil;
import com.evrorix.taodi.common.util.NullUtil;
import com.evrorix.taodi.common.util.UrlBuilder;
import com.evrorix.taodi.common.web.BrowserHelper;
import com.evrorix.taodi.common.web.ProgressWebChromeClient;
import com.evrorix.taodi.manager.HistoryManager;
import com.evrorix.taodi.model.Score;

import java.lang.ref.WeakReference;

public class ShowActivity extends BaseActivity {
    private WebView webView;
    private PowerManager.WakeLock wakeLock;
    /**
     * Created when the activity is constructed on the main thread, so its messages are handled on
     * the UI thread.
     */
    private FullScreenHandler fullScreenHandler = new FullScreenHandler(this);
    /**
     * Set from the intent in onCreate; buildUrl and the title rely on it.
     */
    public Score mQuPu;

    private String buildUrl(){
        // For a score whose uuid is "abc", this formats "/jianpu/abc.html" and passes that path to
        // encodeUrl.
        return UrlBuilder.encodeUrl(String.format("/jianpu/%s.html", mQuPu.getQupuUuid()));
    }

    private void showNetworkError(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("网络不通，请检查WiFi或蜂窝网络");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirming closes the activity, because the offline path never sets a content
                // view.
                ShowActivity.this.finish();
            }
        });
        builder.create().show();
    }

    //启动当前Activity
    public static void start(Context context, Score music){
        Intent intent = new Intent(context, ShowActivity.class);
        // The Score must be Serializable to travel as this extra; onCreate reads it back under the
        // same "qupu" key.
        intent.putExtra("qupu", music);
        context.startActivity(intent);
    }

    //本函数中的方法可以直接被JavaScript调用
    private class JsBridge{
        /**
         * Null until the page calls loadSoundfont; before that, every note method does nothing or
         * returns false.
         */
        private SoundFontLoader soundFontLoader;

        //加载钢琴的音色
        @JavascriptInterface public void loadSoundfont(){
            soundFontLoader = SoundFontLoader.getInstance("acoustic_grand_piano");
        }

        //加载某个音符
        @JavascriptInterface public boolean loadNote(String note){
            return (soundFontLoader != null)? soundFontLoader.loadNote(note) : false;
        }

        //播放某个音符
        @JavascriptInterface public void noteOn(int channel, String note, int velocity, int delay) {
            if(soundFontLoader != null){
                soundFontLoader.noteOn(channel, note, velocity, delay);
            }
        }

        //做结束某个音符
        @JavascriptInterface public void noteOff(int channel, String note, float gain) {
            if(soundFontLoader != null){
                soundFontLoader.noteOff(channel, note, gain);
            }
        }

        //进入全屏模式
        @JavascriptInterface public void switchFullScreen(){
            // Message 1 is the only code FullScreenHandler acts on; it calls switchFullScreen on
            // the UI thread.
            fullScreenHandler.sendEmptyMessage(1);   //Toggle Full Screen
        }
    }

    //切换第三方菜单的打开和关闭状态
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void toggleMenu() {
        // evaluateJavascript exists only from KitKat on, so older devices run the same script
        // through a javascript: URL; either way the return value is ignored.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT){
            webView.loadUrl("javascript:toggleMenu()");
        }else{
            webView.evaluateJavascript("javascript:toggleMenu()",
                new ValueCallback<String> () {
                public void onReceiveValue(String s) {
                }
            });
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //保存传递进来的曲谱指针
        mQuPu = (Score) getIntent().getSerializableExtra("qupu");

        //记录本次阅读的乐谱
        HistoryManager.getInstance().writeHistory(mQuPu);

        //设置标题栏
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);       //显示返回箭头
        actionBar.setTitle(mQuPu.getTitle());

        //不能连接网络，显示错误
        if (NetUtil.isNetworkUnavailable()){
            showNetworkError();
            return;
        }

        //初始化webview，并加载乐谱网址
        setContentView(R.layout.activity_show);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // "NativeAPI" is the name page script uses to reach the JsBridge methods.
        webView.addJavascriptInterface(new JsBridge(), "NativeAPI");

        ProgressBar progressBar = findViewById(R.id.progressBar);
        webView.setWebChromeClient(new ProgressWebChromeClient(progressBar));

        BrowserHelper browserHelper = new BrowserHelper(this, webView);
        webView.setWebViewClient(browserHelper);
        // The same BrowserHelper serves as the WebViewClient and issues the first load.
        browserHelper.loadUrlWithHeaders(buildUrl());

        //设置屏幕深度，防止屏幕休眠
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if(NullUtil.notNull(pm)){
            // A full wake lock keeps the screen on while the score is read, tagged with the
            // package name.
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, AppInfo.getPackageName());
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_more, menu);
        return true;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // The overflow button forwards to the page's own toggleMenu script.
            case R.id.action_menu:
                toggleMenu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each release pairs with the acquire done in every onResume, so the lock is held only
        // while the screen is in the foreground.
        if(NullUtil.notNull(wakeLock)){
            wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(NullUtil.notNull(wakeLock)){
            wakeLock.acquire();
        }
    }

    private static class FullScreenHandler extends Handler {
        /**
         * A weak reference keeps pending messages from holding a destroyed activity; once it is
         * collected, messages are dropped.
         */
        private final WeakReference<BaseActivity> activity;

        FullScreenHandler(BaseActivity baseActivity) {
            activity = new WeakReference<BaseActivity>(baseActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final BaseActivity baseActivity = activity.get();
            if (baseActivity == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    baseActivity.switchFullScreen();
                    break;
            }
        }
    }
}
