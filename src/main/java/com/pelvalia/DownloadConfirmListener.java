/*
 * Starts the PDF download once the user confirms the download dialog, deriving a file name from
 * the activity's pdfUrl and saving into the public Downloads directory.
 */
package com.pelvalia;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;

import com.pelvalia.data.cache.FileDownloadTask;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
    final WebActivity webActivity;

    DownloadConfirmListener(WebActivity webActivity) {
        this.webActivity = webActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // build filename
        int idx = webActivity.pdfUrl.lastIndexOf("/") == -1 ? 0 : (webActivity.pdfUrl.lastIndexOf("/"));
        // idx is the last slash, so the cut keeps it: ".../docs/a%2Fb" gives "/a%2Fb", decoded to
        // "/a/b"; with no slash idx is 0 and the whole URL is used.
        String filename = Uri.decode(webActivity.pdfUrl.substring(idx, webActivity.pdfUrl.length()));
        // keep only the last segment of the decoded name
        int sep = filename.lastIndexOf('/');
        // Decoding can bring back slashes such as %2F, so the name is cut again at the last one
        // when it lies past index 0; "/a/b" becomes "/b".
        if (sep > 0) filename = filename.substring(sep);
        // A name without the .pdf ending gets it appended, so "/report" becomes "/report.pdf".
        if (!filename.endsWith(".pdf")) filename = filename + ".pdf";

        // The task is stored on the activity so ProgressChromeClient, onResume and onDestroy can
        // see whether a download runs.
        webActivity.downloadTask = new FileDownloadTask(webActivity.downloadCallback, //
                webActivity.pdfUrl, filename, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        webActivity.downloadTask.execute();
    }
}
