package com.evrorix.taodi.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One score (曲谱) of the catalog; its page on the server is /jianpu/<uuid>.html.
 */
public class Score implements Serializable {
    private final String qupuUuid;
    private final String title;

    public Score(String qupuUuid, String title) {
        this.qupuUuid = qupuUuid;
        this.title = title;
    }

    /** Reads {"uuid": ..., "title": ...}, the form of the catalog and the reading history. */
    public static Score fromJson(JSONObject json) {
        return new Score(json.optString("uuid"), json.optString("title"));
    }

    public JSONObject toJson() {
        try {
            return new JSONObject().put("uuid", qupuUuid).put("title", title);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getTitle() {
        return title;
    }

    public String getQupuUuid() {
        return qupuUuid;
    }
}
