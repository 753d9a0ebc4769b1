package com.pelvalia.util;

import android.os.AsyncTask;
import android.os.Build;

/**
 * A backwards compatible wrapper for new Android APIs:
 * <ul>
 *   <li>{@link android.os.AsyncTask#executeOnExecutor(java.util.concurrent.Executor, Object...)}</li>
 * </ul>
 */
public class AsyncTaskCompat {

  /**
   * Executes the task with the specified parameters.
   */
  public static void execute(AsyncTask task, Object... params) {
    executeCompat(task, true, params);
  }

  private static void executeCompat(AsyncTask task, boolean parallel, Object... params) {
    // API 11 and later go through HoneycombAsyncTask with parallel set to true; older versions
    // fall back to plain execute().
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      HoneycombAsyncTask.executeOnExecutor(task, parallel, params);
    } else {
      task.execute(params);
    }
  }

}
