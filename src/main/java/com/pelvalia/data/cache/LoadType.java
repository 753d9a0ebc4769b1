/*
 * Three delivery forms; the type of the data passed to ImageLoadCallback.onLoaded follows the
 * chosen constant.
 */
package com.pelvalia.data.cache;

/**
 * The form a load is delivered in: a decoded Bitmap, the open file stream, or the file path.
 */
enum LoadType {
    IMAGE,
    INPUT_STREAM,
    TRACKING_IMAGE;
}
