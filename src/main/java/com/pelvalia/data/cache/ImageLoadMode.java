/*
 * Three constants, chosen per load and read when the cached file is decoded.
 */
package com.pelvalia.data.cache;

/**
 * How ImageLoader.decode turns a cached file into a Bitmap.
 */
public enum ImageLoadMode {
    NONE,
    RESIZE,
    RESIZE_100;
}
