/*
 * An immutable bundle placed in a Message's obj, so one message carries the view, the bitmap and
 * the progress bar to ImageLoaderHandler.
 */
package com.pelvalia.data.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * A bitmap on its way to a view, with the progress bar to hide.
 */
class ImageMessage {
    final ImageView view;
    final Bitmap bitmap;
    final ProgressBar progress;

    ImageMessage(ImageView view, Bitmap bitmap, ProgressBar progress) {
        this.view = view;
        this.bitmap = bitmap;
        this.progress = progress;
    }
}
