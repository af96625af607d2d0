package com.evrorix.taodi.common.util;

public class StringUtil {
    public static boolean notEmpty(String text) {
        return text != null && text.length() > 0;
    }

    /**
     * Config flags are strings: "1" and "true" are true, anything else is false.
     */
    public static boolean isTrue(String text) {
        return "1".equals(text) || "true".equals(text);
    }
}
