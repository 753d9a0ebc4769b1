/*
 * Routes WebView downloads by MIME type to the matching player, passing the download URL as intent
 * data, and leaves every other download untouched.
 */
package com.pelvalia;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

class DownloadStartListener implements DownloadListener {

    final WebActivity webActivity;

    DownloadStartListener(WebActivity webActivity) {
        this.webActivity = webActivity;
    }

    /** Gets called when the user downloads a file.
     * Audio and video files are opened in the matching player activity, which finishes this activity.
     * */
    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        // Prefix match, so any audio subtype such as audio/mpeg counts; types that match neither
        // prefix fall through both checks and nothing happens.
        if (mimetype.startsWith("audio")) {
            Intent intent = new Intent(webActivity, AudioActivity.class);
            intent.setData(Uri.parse(url));
            webActivity.startActivity(intent);
            webActivity.finish();
        }
        // The two prefixes exclude each other, so at most one player is started per download.
        if (mimetype.startsWith("video")) {
            Intent intent = new Intent(webActivity, VideoActivity.class);
            intent.setData(Uri.parse(url));
            webActivity.startActivity(intent);
            webActivity.finish();
        }
    }

}
