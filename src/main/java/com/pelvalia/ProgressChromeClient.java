/*
 * Feeds WebView page-load progress into WebActivity's progress bar and loading panel, and hands
 * geolocation permission prompts to GeolocationPrompt.
 */
package com.pelvalia;

import android.os.AsyncTask;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pelvalia.util.GeolocationPrompt;

class ProgressChromeClient extends WebChromeClient {

    final WebActivity webActivity;

    ProgressChromeClient(WebActivity webActivity) {
        this.webActivity = webActivity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Set the progress to whatever percent is loaded.
        webActivity.progressBar.setProgress(newProgress);
        // Page progress only toggles the panel when no download task is active, so a running PDF
        // download keeps the panel visible; at 100 the panel is hidden, below it shown.
        if (webActivity.downloadTask == null || webActivity.downloadTask.getStatus() == AsyncTask.Status.FINISHED) {
            webActivity.loadingPanel.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        GeolocationPrompt.show(webActivity, origin, callback);
    }

}
