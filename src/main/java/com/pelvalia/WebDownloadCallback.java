/*
 * Reflects a PDF download's progress in WebActivity's loading panel and progress bar and decides
 * what happens when it ends: success or an already downloaded file opens the PDF in another app, a
 * generic error shows a toast, a disconnected network goes to ConnectionErrorHandler. Most
 * outcomes and a cancel finish the activity, and every end clears downloadTask so page progress
 * may drive the panel again.
 */
package com.pelvalia;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelvalia.data.cache.FileDownloadListener;
import com.pelvalia.data.cache.FileDownloadTask;
import com.pelvalia.net.LayarResponse;
import com.pelvalia.player.R;
import com.pelvalia.util.PlayerFileProvider;

import java.io.File;

class WebDownloadCallback implements FileDownloadListener {

    final WebActivity webActivity;

    WebDownloadCallback(WebActivity webActivity) {
        this.webActivity = webActivity;
    }

    @Override
    public void onProgress(int progress) {
        // Updates are skipped while either view is still null, that is before onCreate has found
        // them.
        if (webActivity.progressBar == null || webActivity.loadingPanel == null) return;
        webActivity.loadingPanel.setVisibility(View.VISIBLE);
        webActivity.progressBar.setVisibility(View.VISIBLE);
        webActivity.progressBar.setProgress(progress);
    }

    @Override
    public void onStart() {
        if (webActivity.progressBar == null || webActivity.loadingPanel == null) return;
        webActivity.loadingPanel.setVisibility(View.VISIBLE);
        webActivity.progressBar.setVisibility(View.VISIBLE);
        webActivity.progressBar.setProgress(0);
    }

    @Override
    public void onFinished(int code, String filePath) {
        webActivity.loadingPanel.setVisibility(View.GONE);
        webActivity.progressBar.setVisibility(View.GONE);

        switch (code) {
            case FileDownloadTask.RESULT_ERROR_GENERIC:
                Toast.makeText(webActivity.getApplicationContext(), //
                        R.string.error_no_connection, Toast.LENGTH_LONG).show();
                webActivity.finish();
                break;

            case FileDownloadTask.RESULT_ERROR_NETWORK_NOT_CONNECTED:
                ConnectionErrorHandler.handleErrorResponse(webActivity, new LayarResponse(-10), true, -1, false);
                break;

            case FileDownloadTask.RESULT_ERROR_FILE_ALREADY_DOWNLOADED:
            case FileDownloadTask.RESULT_SUCCESS:
                // An already downloaded file takes the same path as a fresh success; an empty path
                // shows the connection error toast instead.
                if (!TextUtils.isEmpty(filePath)) {
                    Intent viewPdfIntent = new Intent(Intent.ACTION_VIEW);
                    viewPdfIntent.setDataAndType(PlayerFileProvider.getUri(webActivity, new File(filePath)), "application/pdf");
                    // The read grant lets the receiving viewer read the content URI built by
                    // PlayerFileProvider.
                    viewPdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    webActivity.startActivity(viewPdfIntent);
                    Toast.makeText(webActivity.getApplicationContext(), R.string.leaving_message, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(webActivity, R.string.error_no_connection, Toast.LENGTH_LONG).show();
                }

                webActivity.finish();
                break;

        }
        // Codes not listed above only hide the panel; clearing the task lets ProgressChromeClient
        // toggle the panel again and keeps onDestroy from cancelling an ended task.
        webActivity.downloadTask = null;
    }

    @Override
    public void onCancelled() {
        webActivity.downloadTask = null;
        webActivity.finish();
    }

}
