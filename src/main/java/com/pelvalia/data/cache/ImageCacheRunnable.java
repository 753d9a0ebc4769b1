/*
 * A Runnable that trims the cache's disk cache, passing that disk cache its own directory.
 */
package com.pelvalia.data.cache;

/**
 * Trims the cache's disk files to its size limit.
 */
class ImageCacheRunnable implements Runnable {

    final ImageCache cache;

    ImageCacheRunnable(ImageCache cache) {
        this.cache = cache;
    }

    @Override
    public void run() {
        cache.diskCache.trim(cache.diskCache.getCacheDirectory());
    }
}
