/*
 * Runs the launch sequence that ends on the home screen. On API 23 and up it first asks for the
 * internet permission through the base permission flow, and older versions skip the request. Once
 * cleared, it loads and syncs the app config and waits 0.5 s. Then the config either sends the
 * user straight home or shows a clickable splash image, and after another 0.5 s a 10-second skip
 * countdown starts. The handler and the countdown timer are the shared pending state, and
 * onDestroy clears both.
 */
package com.evrorix.taodi.Activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiyihezi.evrorix.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evrorix.taodi.common.activity.PermissionActivity;
import com.evrorix.taodi.common.activity.PermissionCallback;
import com.evrorix.taodi.common.audio.SoundFontLoader;
import com.evrorix.taodi.common.util.StringUtil;
import com.evrorix.taodi.common.web.BrowserHelper;
import com.evrorix.taodi.config.AppConfig;

import java.util.List;

public class SplashActivity extends PermissionActivity {
    private final Handler handler = new Handler();
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws when the
        // content is set, so this order cannot be swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
        setContentView(R.layout.activity_splash);

        requestInternetPermission();
    }

    private void requestInternetPermission() {
        String[] permissions = {Manifest.permission.INTERNET};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission(permissions, new PermissionCallback() {
                @Override
                public void onGranted() {
                    startSplashDelay();
                }

                @Override
                public void onGranted(List<String> grantedPermission) {
                    // The list form forwards to the no-argument form, so either callback shape the
                    // base class uses leads into the same splash path.
                    onGranted();
                }

                @Override
                public void onDenied(List<String> deniedPermission) {
                    // Denial only shows a toast with the first denied permission name; nothing
                    // moves on, so the user stays on the splash screen.
                    Toast.makeText(SplashActivity.this, deniedPermission.get(0) + "权限被拒绝了, 请打开", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            startSplashDelay();
        }
    }

    private void startSplashDelay() {
        // 读取配置
        AppConfig.getInstance().load();
        AppConfig.getInstance().sync();
        // Below API 21 the instance is fetched for the named instrument and the return value is
        // discarded, so only the side effect of getInstance matters here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SoundFontLoader.getInstance("acoustic_grand_piano");
        }
        // 停留0.5s跳转
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The "show_splash" config value picks the branch; when the key is absent, "0" is
                // what StringUtil.isTrue receives.
                if (StringUtil.isTrue(AppConfig.getInstance().optString("show_splash", "0"))) {
                    showSplashImage();
                } else {
                    goToHome();
                }
            }
        }, 500);
    }

    private void startCountdown()
    {
        // A "splash_hint" value from the config overrides the string resource text.
        String hint = AppConfig.getInstance().optString("splash_hint", getResources().getString(R.string.ad_hint));
        TextView hintTextView = findViewById(R.id.hintTextView);
        hintTextView.setText(hint);

        final TextView timerView = findViewById(R.id.timerTextView);
        // Runs 10,000 ms in total and ticks about once per second, so the label passes through
        // roughly ten values before onFinish.
        timer = new CountDownTimer(10 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Rounding up makes the label count 10 down to 1, e.g. 10,000 ms and 9,998 ms show
                // 10, 998 ms shows 1.
                int remain = (int)((millisUntilFinished + 999) / 1000);
                timerView.setText(String.format(getResources().getString(R.string.skip_after_n_seconds), remain));
            }

            @Override
            public void onFinish() {
                timerView.setText(R.string.jumping);
                goToHome();
            }
        };
        timer.start();
        // Tapping the timer label is the skip action. It cancels the timer first so that onFinish
        // cannot later call goToHome a second time.
        timerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer.cancel();
                timerView.setText(R.string.jumping);
                goToHome();
            }
        });
    }

    private void goToHome()
    {
        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so pressing back on the home screen
        // does not return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Once the splash is left, nothing pending may still show the image or open the home screen.
        handler.removeCallbacksAndMessages(null);
        // The timer is still null when the countdown never started, for example on the
        // straight-to-home branch or when the activity is destroyed within the delays.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void showSplashImage() {
        ImageView imageView = findViewById(R.id.itemImageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The jump URL is read at tap time rather than when the listener is set, so it
                // uses whatever the config holds then.
                String link = AppConfig.getInstance().optString("splash_jump_url", "https://www.app.example");
                BrowserHelper.startBrowser(SplashActivity.this, link);
            }
        });
        final String image = AppConfig.getInstance().optString("splash_img_url", "");
        // With an empty or missing "splash_img_url", Glide is skipped and the view keeps whatever
        // the layout gives it; the countdown still runs.
        if (!image.equals("")) {
            Glide.with(this)
                    .load(image)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageView);
        }
        // 停留0.5s后开始倒计时
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCountdown();
            }
        }, 500);
    }


}
