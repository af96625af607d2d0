/*
 * Reports, through the application context's connectivity service, whether the device lacks a
 * connected active network; having no active network counts as unavailable.
 */
package com.evrorix.taodi.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
    /**
     * True when no active network is connected.
     */
    public static boolean isNetworkUnavailable() {
        ConnectivityManager manager = (ConnectivityManager) AppInfo.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }
}
