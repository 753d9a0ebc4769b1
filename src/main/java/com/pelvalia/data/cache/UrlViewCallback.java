/*
 * Delivers results for one url to its ImageView and progress bar through ImageLoader.postImage,
 * ignoring any other url. A failure posts a null bitmap, which clears the image.
 */
package com.pelvalia.data.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

class UrlViewCallback implements ImageLoadCallback {

    final ImageLoader loader;
    final String url;
    final ProgressBar progressBar;
    final ImageView imageView;

    UrlViewCallback(ImageLoader loader, String uri,
            ImageView imageView, ProgressBar progress) {
        super();
        this.loader = loader;
        this.url = uri;
        this.imageView = imageView;
        this.progressBar = progress;
    }

    public void onLoaded(String url, Bitmap bitmap) {
        if (this.url.equals(url)) {
            loader.postImage(imageView, bitmap, progressBar);
        }
    }

    @Override
    public void onFailed(String url) {
        if (this.url.equals(url)) {
            loader.postImage(imageView, null, progressBar);
        }
    }

    @Override
    public void onLoaded(String url, Object data) {
        // The data must be a Bitmap, as IMAGE loads deliver; other data fails the cast.
        onLoaded(url, (Bitmap) data);
    }
}
