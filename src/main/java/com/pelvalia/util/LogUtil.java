/*
 * Derives a log tag from a class, so each class logs under its simple name.
 */
package com.pelvalia.util;

/**
 * Log tags: the simple class name.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static String getTag(Class cls) {
        return cls.getSimpleName();
    }
}
