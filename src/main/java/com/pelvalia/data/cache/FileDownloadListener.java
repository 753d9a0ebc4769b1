/*
 * A listener for a file download's lifecycle: its start, percentage progress, a finish with a
 * result code, or cancellation.
 */
package com.pelvalia.data.cache;

public interface FileDownloadListener {

  public void onStart();

  /**
   * result is one of the FileDownloadTask RESULT_ codes. localpath may be null.
   */
  public void onFinished(int result, String localpath);

  public void onProgress(int percentage);

  public void onCancelled();
}
