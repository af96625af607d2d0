package com.evrorix.taodi;

import android.app.Application;

import com.evrorix.taodi.common.util.AppInfo;

/**
 * The application named in the manifest. It hands its context to AppInfo, through which the
 * getInstance() managers reach preferences, assets and the package.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppInfo.init(this);
    }
}
