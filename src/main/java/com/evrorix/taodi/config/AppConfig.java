/*
 * Holds the server's JSON config as a lazily created singleton. load fills it from the "config"
 * preference, and sync fetches a fresh copy on a background thread and stores it. The opt getters
 * read whichever object is current.
 */
package com.evrorix.taodi.config;

import com.evrorix.taodi.common.api.ApiResult;
import com.evrorix.taodi.common.util.AppInfo;
import com.evrorix.taodi.common.util.UrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's config, cached in preferences so that a start without network still has the last
 * one.
 */
public class AppConfig {
    private static AppConfig instance;
    /**
     * Volatile because sync's thread replaces the whole object while other threads read it; it
     * starts empty, so the getters give defaults before load.
     */
    private volatile JSONObject config = new JSONObject();

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     *读取缓存的配置
     */
    public void load() {
        try {
            // An empty or damaged cached string leaves an empty config rather than failing.
            config = new JSONObject(AppInfo.getPreferences().getString("config", "{}"));
        } catch (JSONException e) {
            config = new JSONObject();
        }
    }

    /**
     *从服务器同步配置; a failed request keeps the current config
     */
    public void sync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = ApiResult.get(UrlBuilder.encodeUrl("/api/config.php")).getJson();
                if (json != null) {
                    AppInfo.getPreferences().edit().putString("config", json.toString()).apply();
                    config = json;
                }
            }
        }).start();
    }

    public String optString(String key, String defaultValue) {
        return config.optString(key, defaultValue);
    }

    public JSONObject optObject(String key) {
        return config.optJSONObject(key);
    }
}
