/*
 * Screenshot callback for ShareFlags. A non-null bitmap is posted to the fragment's view as a
 * ScreenshotSaveTask while that view exists, so the save runs on the UI thread.
 */
package com.pelvalia.player.overlay;

import android.graphics.Bitmap;

import com.pelvalia.sdk.LayarSDKFragment;

class ScreenshotReadyListener implements LayarSDKFragment.ScreenshotListener {
    final ShareFlags fragment;

    ScreenshotReadyListener(ShareFlags shareFlags) {
        fragment = shareFlags;
    }

    @Override
    public void onScreenshotReady(Bitmap bitmap) {
        if (bitmap != null && fragment.getView() != null) {
            fragment.getView().post(new ScreenshotSaveTask(fragment, bitmap));
        }
    }
}
