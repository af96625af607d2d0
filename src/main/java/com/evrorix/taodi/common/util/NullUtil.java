/*
 * Wraps the two null comparisons as static predicates.
 */
package com.evrorix.taodi.common.util;

public class NullUtil {
    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean notNull(Object object) {
        return object != null;
    }
}
