/*
 * Reports the processors available to the Java runtime, a number that can change while the app
 * runs.
 */
package com.pelvalia.util;

public class NativeUtil {

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }
}
