package com.pelvalia.data.cache;

/**
 * Receives the result of an ImageCache load: a Bitmap, an InputStream or a file path, according to
 * the request's LoadType.
 */
public interface ImageLoadCallback {

    void onLoaded(String url, Object data);

    void onFailed(String url);
}
