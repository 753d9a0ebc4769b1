/*
 * Downloads one URL into a file in a given directory as an AsyncTask. It reports start, percent
 * progress, cancellation, and a result code with the local path to a FileDownloadListener.
 * doInBackground checks the network and external storage, then opens a GET. An existing file of
 * the same length counts as already downloaded; otherwise the data goes to a new numbered name.
 * The cancel and generic-error paths delete the file at localPath, and onFinished reports that
 * path.
 */
package com.pelvalia.data.cache;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelvalia.util.AppServices;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadTask extends AsyncTask<String, Integer, Integer> {
  /**
   * Zero means success, and each failure has its own negative code passed to onFinished.
   */
  public static final int RESULT_ERROR_GENERIC = -1;
  public static final int RESULT_SUCCESS = 0;
  public static final int RESULT_ERROR_STORAGE_NOT_AVAILABLE = -2;
  public static final int RESULT_ERROR_FILE_ALREADY_DOWNLOADED = -3;
  public static final int RESULT_ERROR_NETWORK_NOT_CONNECTED = -4;

  private FileDownloadListener listener;
  private String url;
  private String fileName;
  private String directory;
  private String localPath;

  public FileDownloadTask(FileDownloadListener listener, String url, String filename, String directory) {
    this.listener = listener;
    this.url = url;
    this.fileName = filename;
    this.directory = directory;
  }

  public void setListener(FileDownloadListener listener) {
    this.listener = listener;
  }

  private void deleteFile() {
    if (!TextUtils.isEmpty(localPath)) {
      File file = new File(localPath);
      if (file.exists()) {
        file.delete();
      }
    }
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    if (listener != null) {
      listener.onStart();
    }
  }

  @Override
  protected void onCancelled() {
    super.onCancelled();
    if (listener != null) {
      listener.onCancelled();
    }
    // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the partly written
    // file is removed here.
    deleteFile();
  }

  @Override
  protected Integer doInBackground(String... url) {
    int count;
    try {
      if (!AppServices.requireInstance().isNetworkConnected()) {
        return RESULT_ERROR_NETWORK_NOT_CONNECTED;
      }
      if (!DiskCache.isExternalStorageMounted()) {
        return RESULT_ERROR_STORAGE_NOT_AVAILABLE;
      }

      HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
      connection.setRequestMethod("GET");
      connection.connect();

      int fileLength = connection.getContentLength();

      File dir = new File(this.directory);

      if (!dir.exists()) {
        dir.mkdirs();
      }

      File file = new File(dir.getAbsolutePath(), this.fileName);
      if (!file.exists()) {
        file.createNewFile();
      } else {
        // Content-Length is -1 when unknown and never equals a file length, so an unknown size
        // always gets a new name. An existing file of the same size is kept, and its path is
        // reported.
        if (fileLength == file.length()) {
          localPath = file.getAbsolutePath();
          return RESULT_ERROR_FILE_ALREADY_DOWNLOADED;
        }
        // pick a free name by appending "(2)", "(3)", ... before the extension
        int index = 2;
        String srcPath = file.getAbsolutePath();
        File newFile = new File(srcPath);
        // The first pass always runs because newFile starts as the existing file. map.zip becomes
        // map(2).zip, then map(3).zip if that is taken; a path with no dot gets the suffix
        // appended at the end.
        while (newFile.exists()) {
          if (srcPath.lastIndexOf(".") != -1) {
            newFile = new File(srcPath.substring(0, srcPath.lastIndexOf(".")) + "(" + index + ")"
                + srcPath.substring(srcPath.lastIndexOf("."), srcPath.length()));
          } else {
            newFile = new File(file.getAbsolutePath() + "(" + index + ")");
          }
          index++;
        }
        file = newFile;
        file.createNewFile();
      }
      // Set as soon as the file exists, so the cancel and error paths can delete a partial file.
      localPath = file.getAbsolutePath();
      OutputStream outputStream = new FileOutputStream(file);

      byte buffer[] = new byte[1024];

      long total = 0;
      InputStream inputStream = new BufferedInputStream(connection.getInputStream());

      while ((count = inputStream.read(buffer)) != -1) {
        // A cancelled task stops after the current read, and the chunk just read is not written.
        if (isCancelled()) {
          break;
        }
        total += count;
        // Percent of Content-Length, for example 512 of 2048 bytes gives 25; none without a length.
        if (fileLength > 0) {
          publishProgress((int) (total * 100 / fileLength));
        }
        outputStream.write(buffer, 0, count);
      }

      try {
        outputStream.flush();
        outputStream.close();
        inputStream.close();
      } catch (Exception e) {
      }
    } catch (Exception e) {
      return RESULT_ERROR_GENERIC;
    }
    return RESULT_SUCCESS;
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    if (listener != null) {
      listener.onProgress(values[0]);
    }
  }

  @Override
  protected void onPostExecute(Integer result) {
    // Only the generic error deletes the file. Network and storage failures leave localPath null,
    // and the already-downloaded result must keep the existing file.
    switch (result) {
      case RESULT_ERROR_GENERIC:
        deleteFile();
        break;
    }

    if (listener != null) {
      listener.onFinished(result, localPath);
    }
  }
}
