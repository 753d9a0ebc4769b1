/*
 * Static helpers that produce session-file text: one indented key line with a quoted, escaped
 * value, the current time in seconds, and the device id.
 */
package com.pelvalia.localytics;

import android.content.Context;
import android.provider.Settings;

/**
 * Formats the lines of a session file, a YAML list of records: "- et: <type>", "  data:", then one
 * "key: value" line per entry, indented by the given number of spaces.
 */
final class SessionPayloadFormatter {

    /**
     * The value is written as a double-quoted YAML string; null gives an empty one.
     */
    static String formatEntry(String key, String value, int indent) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < indent; i++) {
            sb.append(' ');
        }
        // Backslashes are escaped first, so the backslashes added for quotes and newlines are not
        // doubled. For example, key name, value a"b and indent 4 give four spaces, then name:
        // "a\"b", then a newline.
        String quoted = value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n");
        return sb.append(key).append(": \"").append(quoted).append("\"\n").toString();
    }

    /**
     * Seconds since the epoch.
     */
    static String getCurrentTime() {
        // Integer division drops the milliseconds: 12345 ms gives "12".
        return Long.toString(System.currentTimeMillis() / 1000);
    }

    /**
     * The device's Android id, or null when it has none.
     */
    static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
