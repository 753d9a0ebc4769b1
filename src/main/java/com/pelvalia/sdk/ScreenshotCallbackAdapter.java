package com.pelvalia.sdk;

import android.graphics.Bitmap;

import com.pelvalia.player.rendering.RenderItem;

/*package*/ class ScreenshotCallbackAdapter implements RenderItem {

    final LayarSDKFragment fragment;
    final LayarSDKFragment.ScreenshotListener listener;

    ScreenshotCallbackAdapter(LayarSDKFragment fragment, LayarSDKFragment.ScreenshotListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // Passes the rendered bitmap straight to the listener given to createScreenshot, if any.
        if (listener != null)
            listener.onScreenshotReady(bitmap);
    }

}
