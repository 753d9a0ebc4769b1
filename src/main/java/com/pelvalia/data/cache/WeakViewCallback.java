/*
 * Posts a loaded bitmap, without a progress bar, to the view read back from its weak reference,
 * and does nothing when that view is gone.
 */
package com.pelvalia.data.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

class WeakViewCallback implements ImageLoadCallback {

    final ImageLoader loader;
    final ImageView view;
    WeakReference viewRef;

    public WeakViewCallback(ImageLoader loader, ImageView targetView, ImageView poiImage) {
        super();
        this.loader = loader;
        this.view = poiImage;
        this.viewRef = new WeakReference(view);
    }

    public void onLoaded(String url, Bitmap bitmap) {
        if (viewRef != null && viewRef.get() != null) {
            loader.postImage((ImageView) viewRef.get(), bitmap, null);
        }
    }

    @Override
    public void onFailed(String url) {}

    @Override
    public void onLoaded(String url, Object data) {
        onLoaded(url, (Bitmap) data);
    }

}
