/*
 * A ratio such as written over total is meaningful only when total is not -1.
 */
package com.pelvalia.data;

/**
 * Receives upload progress: bytes written so far and the total, which is -1 when unknown.
 */
public interface ProgressListener {

    void onProgress(long written, long total);
}
