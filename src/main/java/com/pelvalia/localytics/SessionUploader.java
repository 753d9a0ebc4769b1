/*
 * A background thread that works through one directory in two passes. First, each session file
 * with a matching close file is turned into an upload file. Second, every upload file present,
 * whether new or left by an earlier run, is posted. The directory name goes into the upload URL,
 * and the callback is the last thing the thread does.
 */
package com.pelvalia.localytics;

import android.util.Log;

import com.pelvalia.player.PlayerConfig;
import com.pelvalia.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads the finished sessions of one session directory, files/localytics/<appKey>/. A session is
 * finished once closeSession has written its close file: the close record is appended to the
 * session file, which is renamed to the upload prefix. Each upload file is then POSTed to the
 * analytics host and deleted when the answer is 2xx. The callback runs at the end.
 */
class SessionUploader extends Thread {

    private static final String TAG = SessionUploader.class.getSimpleName();

    private final File dir;
    private final String sessionPrefix;
    private final String uploadPrefix;
    private final String closePrefix;
    private final Runnable callback;

    SessionUploader(File dir, String sessionPrefix, String uploadPrefix, String closePrefix,
            Runnable callback) {
        this.dir = dir;
        this.sessionPrefix = sessionPrefix;
        this.uploadPrefix = uploadPrefix;
        this.closePrefix = closePrefix;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // list returns null when the directory is missing or unreadable. The loop condition
            // then skips the pass instead of failing.
            String[] names = dir.list();
            for (int i = 0; names != null && i < names.length; i++) {
                if (names[i].startsWith(sessionPrefix)) {
                    // With session prefix P and a name such as P42, the id is 42, and the matching
                    // close file is closePrefix followed by 42.
                    String id = names[i].substring(sessionPrefix.length());
                    File close = new File(dir, closePrefix + id);
                    if (close.exists()) {
                        // append is true, so the close file's contents go after the session's
                        // existing records.
                        copy(close, new File(dir, names[i]), true);
                        new File(dir, names[i]).renameTo(new File(dir, uploadPrefix + id));
                        // The close file is deleted last, after the copy and the rename.
                        close.delete();
                    }
                }
            }
            // The directory is listed again to see the files renamed in the first pass.
            names = dir.list();
            for (int i = 0; names != null && i < names.length; i++) {
                if (names[i].startsWith(uploadPrefix)) {
                    File upload = new File(dir, names[i]);
                    // Any answer other than 2xx leaves the file in place for the next run.
                    if (post(upload)) {
                        upload.delete();
                    }
                }
            }
        } catch (IOException e) {
            Log.v(TAG, "Upload failed: " + e.getMessage());
        } finally {
            // Runs on this uploader thread, whether the passes finished or threw.
            callback.run();
        }
    }

    /**
     * POSTs the file's content as UTF-8 YAML; true on a 2xx answer.
     */
    private boolean post(File file) throws IOException {
        // Plain HTTP, with the directory name as the application path segment.
        URL url = new URL("http://" + PlayerConfig.getInstance().getAnalyticsHost()
                + "/api/v2/applications/" + dir.getName() + "/uploads");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-yaml; charset=utf-8");
            // The body must then be exactly this many bytes, and sending a different count makes
            // the connection fail. Because the length is cast to int, this holds only for files
            // under 2^31 bytes.
            connection.setFixedLengthStreamingMode((int) file.length());
            OutputStream out = connection.getOutputStream();
            copy(file, out);
            // Closing the stream completes the body before the status is read.
            out.close();
            int status = connection.getResponseCode();
            return status >= 200 && status < 300;
        } finally {
            // The connection is released even when writing or reading the status throws.
            connection.disconnect();
        }
    }

    /**
     * append true adds to the end of the target; false replaces its contents.
     */
    private static void copy(File from, File to, boolean append) throws IOException {
        OutputStream out = new FileOutputStream(to, append);
        try {
            copy(from, out);
        } finally {
            // The output is closed even when the copy throws.
            out.close();
        }
    }

    private static void copy(File from, OutputStream out) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            IoUtils.copy(in, out);
        } finally {
            // The input file is closed even when the copy throws.
            in.close();
        }
    }
}
