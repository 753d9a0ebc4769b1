/*
 * Stream helpers: copy pumps bytes from an input to an output, and closeQuietly closes a resource
 * while logging, not throwing, any IOException.
 */
package com.pelvalia.util;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static methods for io related tasks.
 */
public final class IoUtils {
    public static long copy(InputStream input, OutputStream output) throws IOException {
        int n = 0;
        byte[] buffer = new byte[4096];
        long total = 0;
        // Loops until read returns -1; neither stream is flushed or closed here, and the total is
        // the number of bytes written.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            total += n;
        }
        return total;
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException exception) {
            Log.e("IOUtilities", "Could not close stream", exception);
        }
    }
}
