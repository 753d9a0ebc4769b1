/*
 * Wraps one platform call so that a caller picks the parallel or the serial AsyncTask executor
 * with a boolean.
 */
package com.pelvalia.util;

import android.os.AsyncTask;

/**
 * AsyncTask.executeOnExecutor, which API 11 added: parallel tasks use the thread pool, others run
 * one after another.
 */
class HoneycombAsyncTask {

    static void executeOnExecutor(AsyncTask task, boolean parallel, Object... params) {
        // params pass through unchanged to the task.
        task.executeOnExecutor(parallel ? AsyncTask.THREAD_POOL_EXECUTOR : AsyncTask.SERIAL_EXECUTOR,
                params);
    }
}
