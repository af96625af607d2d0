/*
 * Gives the app's screens one shared action: switchFullScreen, which hides or shows the action bar
 * together with the window's fullscreen flag.
 */
package com.evrorix.taodi.common.base;

import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     *切换全屏：隐藏或显示标题栏和状态栏
     */
    public void switchFullScreen() {
        ActionBar actionBar = getSupportActionBar();
        // The action bar's current visibility decides which way the toggle goes.
        if (actionBar.isShowing()) {
            actionBar.hide();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            actionBar.show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
