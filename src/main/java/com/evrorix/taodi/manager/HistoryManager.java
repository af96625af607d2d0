/*
 * Keeps the reading history as a JSON array of scores in the "read_history" preference.
 * writeHistory rebuilds it from readHistory, and HomeTabsAdapter's recent tab shows it.
 */
package com.evrorix.taodi.manager;

import com.evrorix.taodi.common.util.AppInfo;
import com.evrorix.taodi.model.Score;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The recently read scores, newest first, each once.
 */
public class HistoryManager {
    private static HistoryManager instance;

    public static synchronized HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager();
        }
        return instance;
    }

    public List<Score> readHistory() {
        List<Score> scores = new ArrayList<Score>();
        try {
            JSONArray history = new JSONArray(AppInfo.getPreferences().getString("read_history", "[]"));
            for (int i = 0; i < history.length(); i++) {
                scores.add(Score.fromJson(history.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // A damaged history reads as what could be read of it.
        }
        return scores;
    }

    public void writeHistory(Score score) {
        // Example: with history [A, B, C], writing B yields [B, A, C]; uuid equality decides
        // duplicates, so a new title for the same uuid also replaces the old entry.
        JSONArray history = new JSONArray();
        history.put(score.toJson());
        for (Score read : readHistory()) {
            if (!read.getQupuUuid().equals(score.getQupuUuid())) {
                history.put(read.toJson());
            }
        }
        // commit writes before returning, so a following readHistory sees the new order.
        AppInfo.getPreferences().edit().putString("read_history", history.toString()).commit();
    }
}
