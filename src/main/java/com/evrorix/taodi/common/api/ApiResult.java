package com.evrorix.taodi.common.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A JSON answer of the app's server, or a failed request (no JSON), which is never a success.
 */
public class ApiResult {
    private final JSONObject json;

    public ApiResult(JSONObject json) {
        this.json = json;
    }

    public boolean isSuccess() {
        return json != null && json.optBoolean("success", false);
    }

    /** The answer, or null when the request failed. */
    public JSONObject getJson() {
        return json;
    }

    /**
     * GETs url and reads its JSON answer. It blocks, so it runs off the main thread.
     */
    public static ApiResult get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new ApiResult(null);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new ApiResult(new JSONObject(out.toString("UTF-8")));
        } catch (IOException | JSONException e) {
            return new ApiResult(null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
