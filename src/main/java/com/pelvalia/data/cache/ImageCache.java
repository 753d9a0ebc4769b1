package com.pelvalia.data.cache;

import android.content.Context;
import android.util.Log;

import com.pelvalia.util.HashHelper;
import com.pelvalia.util.LruCache;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class ImageCache {

    /** The tag we use for logging. */
    private static final String TAG = ImageCache.class.getSimpleName();

    /** The cache used for CacheEntry management. */
    CacheDatabase responseCache;

    /** Cache used for file storage. */
    DiskCache diskCache;

    /** Cache used for memory management. */
    private static final LruCache memoryCache = new LruCache(30);

    /** Flag indicating whether the cache is paused. */
    private static boolean paused = false;

    /** Hash of currently active tasks. */
    HashMap tasks;

    /** Thread pool for task execution. */
    private ExecutorService executor;

    HttpFetcher downloader;

    private final Runnable runnable = new ImageCacheRunnable(this);

    public ImageCache(Context context) {
        // At most three loads run at once; further tasks wait in the executor's queue.
        executor = Executors.newFixedThreadPool(3);
        tasks = new HashMap();

        responseCache = new CacheDatabase(context);
        diskCache = new DiskCache(context);
        downloader = new HttpFetcher();
    }

    /**
     * All access to tasks is guarded by its own monitor.
     */
    public void load(String url, ImageLoadCallback callback, ImageLoadMode mode) {
        synchronized (tasks) {
            LoadRequest req = new LoadRequest(callback, LoadType.IMAGE, mode);
            enqueue(url, req);
        }
    }

    public void loadTracking(String url, ImageLoadCallback callback) {
        synchronized (tasks) {
            LoadRequest req = new LoadRequest(callback, LoadType.TRACKING_IMAGE);
            enqueue(url, req);
        }
    }

    /**
     * A url already in progress gets the request added to its task instead of a second download. A
     * task the executor rejects is logged and its request gets no callback.
     */
    private void enqueue(String key, LoadRequest req) {
        LoadTask task = (LoadTask) tasks.get(key);
        if (task == null) {
            try {
                task = new LoadTask(this, key, req);
                executor.execute(task);
                tasks.put(key, task);
            } catch (RejectedExecutionException e) {
                Log.e(TAG, "error while adding new task", e);
            }
        } else {
            task.addRequest(req);
        }
    }

    /**
     * Cancels an asynchronous image download.
     * 
     * @param url
     *            the url for which the download is requested to stop.
     * @param callback
     *            the callback that will no longer be notified of this download's result.
     */
    public void cancel(String url, ImageLoadCallback callback) {
        // Removing the last request of a task cancels it.
        synchronized (tasks) {
            final LoadTask task = (LoadTask) tasks.get(url);
            if (task != null) {
                task.removeRequest(callback);
            }
        }
    }

    /**
     * Converts the url to a hash for use as a cache key.
     * 
     * @param url
     *            the url to hash.
     * @return the hash of the url.
     */
    static String toKey(final String url) {
        // The SHA-1 hex of the url names the file on disk, so any url, data URIs included, maps to
        // a 40-character name.
        return HashHelper.sha1Hex(url);
    }

    /**
     * Retrieves the state of the cache's paused flag.
     * 
     * @return true if the cache is paused, otherwise false.
     */
    public static boolean isPaused() {
        // While true, trimming and the refresh of expired entries are skipped.
        return paused;
    }

    /**
     * Clears everything in the memory cache.
     */
    public void clearMemory() {
        memoryCache.clearAll();
    }
}
