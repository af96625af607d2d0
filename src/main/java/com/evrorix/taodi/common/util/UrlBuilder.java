package com.evrorix.taodi.common.util;

import android.net.Uri;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the app's server addresses. The server is the system property "taodi.server", so that
 * runs on another machine can point the app at a server of their own.
 */
public class UrlBuilder {
    private static String server() {
        return System.getProperty("taodi.server", "https://www.app.example");
    }

    public static String encodeUrl(String path) {
        return encodeUrl(path, new HashMap<String, String>());
    }

    /**
     * For example, ("/web/item.php", {action: taodi}) gives server + "/web/item.php?action=taodi".
     */
    public static String encodeUrl(String path, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(server() + path).buildUpon();
        for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }

    /**
     * encodeUrl with the time in seconds and sign, the MD5 of path and time.
     */
    public static String signUrl(String path) {
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, String> params = new HashMap<String, String>();
        params.put("time", time);
        params.put("sign", md5(path + time));
        return encodeUrl(path, params);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
