/*
 * A two-method callback for loads keyed by URL. The runtime type of data depends on the request.
 */
package com.pelvalia.data.cache;

/**
 * Receives the result of an ImageCache load: a Bitmap, an open InputStream (closed by the callback)
 * or a file path, according to the request's LoadType.
 */
public interface ImageLoadCallback {

    void onLoaded(String url, Object data);

    void onFailed(String url);
}
