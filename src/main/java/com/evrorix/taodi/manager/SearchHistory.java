/*
 * Singleton holding two things. The first is the score catalog, parsed lazily from
 * assets/scores.json on the first search and then filtered in memory. The second is the list of
 * search keywords in the "search_history" preference, which writeSearchKeyword rebuilds from
 * readSearchHistory on each call.
 */
package com.evrorix.taodi.manager;

import com.evrorix.taodi.common.util.AppInfo;
import com.evrorix.taodi.model.Score;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Searches the score catalog (assets/scores.json) and keeps the search keywords, newest first.
 */
public class SearchHistory {
    private static SearchHistory instance;

    public static synchronized SearchHistory getInstance() {
        if (instance == null) {
            instance = new SearchHistory();
        }
        return instance;
    }

    /**
     * Null until the first searchSongs call; searchSongs is synchronized, so two first calls do
     * not both parse the file.
     */
    private List<Score> catalog;

    /**
     * The catalog's scores whose title contains keyword; "" gives the whole catalog. The catalog
     * is read once.
     */
    public synchronized List<Score> searchSongs(String keyword) {
        if (catalog == null) {
            catalog = new ArrayList<Score>();
            try {
                InputStream in = AppInfo.getContext().getAssets().open("scores.json");
                // The \A delimiter makes the whole stream a single token, so next() returns the
                // entire file.
                JSONArray scores = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                in.close();
                for (int i = 0; i < scores.length(); i++) {
                    catalog.add(Score.fromJson(scores.getJSONObject(i)));
                }
            } catch (IOException | JSONException e) {
                // An unreadable or malformed catalog reaches the caller as an unchecked exception.
                throw new IllegalStateException("scores.json", e);
            }
        }
        List<Score> songs = new ArrayList<Score>();
        for (Score score : catalog) {
            // Matching is a case-sensitive substring test.
            if (score.getTitle().contains(keyword)) {
                songs.add(score);
            }
        }
        return songs;
    }

    public JSONArray readSearchHistory() {
        try {
            return new JSONArray(AppInfo.getPreferences().getString("search_history", "[]"));
        } catch (JSONException e) {
            // A damaged stored value reads as an empty history.
            return new JSONArray();
        }
    }

    /**
     *保存搜索关键词到历史记录的最前面
     */
    public void writeSearchKeyword(String keyword) {
        writeSearchKeyword(keyword, false);
    }

    /**
     * remove true deletes keyword from the history; false puts it first, once.
     */
    public void writeSearchKeyword(String keyword, boolean remove) {
        JSONArray history = readSearchHistory();
        JSONArray updated = new JSONArray();
        if (!remove) {
            updated.put(keyword);
        }
        for (int i = 0; i < history.length(); i++) {
            // Example: with history ["a", "b", "c"], keyword "b" gives ["b", "a", "c"], or ["a",
            // "c"] when remove is true.
            if (!keyword.equals(history.optString(i))) {
                updated.put(history.optString(i));
            }
        }
        AppInfo.getPreferences().edit().putString("search_history", updated.toString()).commit();
    }
}
