package com.evrorix.taodi.manager;

import com.evrorix.taodi.common.util.AppInfo;
import com.evrorix.taodi.common.util.StringUtil;
import com.evrorix.taodi.config.AppConfig;

/**
 * Whether ads show. A valid coupon turns them off; they are on by default.
 */
public class AdManager {
    private static AdManager instance;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public boolean shouldAdShow() {
        return AppInfo.getPreferences().getBoolean("ad_show", true);
    }

    public void setAdShow(boolean show) {
        AppInfo.getPreferences().edit().putBoolean("ad_show", show).commit();
    }

    /**
     * The config's "can_remove_ad" switches removal off; without it ads can be removed.
     */
    public boolean canRemoveAd() {
        return StringUtil.isTrue(AppConfig.getInstance().optString("can_remove_ad", "1"));
    }
}
