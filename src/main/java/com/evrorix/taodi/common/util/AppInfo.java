package com.evrorix.taodi.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The application's context, preferences and package facts. App.onCreate calls init.
 */
public class AppInfo {
    /** The app's code name on its server, e.g. the feedback page's thread key. */
    private static final String APP_CODE = "taodi";
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /** The private "preferences" file that the managers and HomeActivity share. */
    public static SharedPreferences getPreferences() {
        return context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public static String getPackageName() {
        return context.getPackageName();
    }

    /**
     * Facts about the app; the web helpers also send them to the server as request headers.
     */
    public static Map<String, String> getApplicationInfo() {
        Map<String, String> info = new HashMap<String, String>();
        info.put("appCode", APP_CODE);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            info.put("versionName", packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // The app always finds its own package.
        }
        return info;
    }
}
