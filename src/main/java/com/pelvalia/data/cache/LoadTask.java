package com.pelvalia.data.cache;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.apache.http.HttpStatus;

/**
 * Fetches one url and fans the result out to every LoadRequest attached to it.
 */
class LoadTask implements FetchCallback, Runnable {

    /** The url of the image the task is downloading */
    private String url;

    /** Flag indicating if the task has been cancelled. */
    private boolean cancelled;

    /** The list of requests associated with this load */
    private final ArrayList requests;

    /** The outer image cache. */
    final ImageCache cache;

    public LoadTask(ImageCache service, String key, LoadRequest req) {
        this.cache = service;
        cancelled = false;
        requests = new ArrayList();
        url = key;
        addRequest(req);
    }

    public void addRequest(LoadRequest req) {
        // Requests equal by callback, type and mode are added only once.
        if (!requests.contains(req)) {
            requests.add(req);
        }
    }

    public void removeRequest(ImageLoadCallback callback) {
        final Iterator it = requests.iterator();
        while (it.hasNext()) {
            LoadRequest req = (LoadRequest) it.next();
            if (req.callback == callback) {
                it.remove();
            }
        }
        if (requests.isEmpty()) {
            cancel();
        }
    }

    public void cancel() {
        // run and onResponse check this flag before each step. The caller's thread is not the
        // loading thread, so it is not interrupted. Out of the map (the caller holds its lock), the
        // task takes no new requests that it would drop, and a later load of the url starts anew.
        cancelled = true;
        cache.tasks.remove(url);
    }

    @Override
    public void run() {
        if (abortIfCancelled())
            return;
        final CacheEntry entry = cache.responseCache.findEntry(url);
        if (entry != null) {
            final boolean exists = cache.diskCache.exists(url);
            // && binds tighter than ||. A fetch happens when the file is missing, or when the
            // entry is expired and the cache is not paused. A paused cache keeps serving expired
            // files.
            if (entry.isExpired() && !ImageCache.isPaused() || !exists) {
                if (abortIfCancelled())
                    return;
                // Entry is expired or the file is missing.
                if (DataUriUtil.isDataUri(url)) {
                    InputStream stream = DataUriUtil.openDataStream(url);
                    if (stream != null) {
                        // Data URIs are read locally and treated as a fresh 200 response. A null
                        // stream ends the run without notifying any request.
                        ResponseInfo response = new ResponseInfo(HttpStatus.SC_OK, false, new Date().getTime(),
                                -1, null);
                        onResponse(url, stream, response);
                    }
                } else
                    cache.downloader.fetchWithCache(url, entry, this, exists);
            } else {
                if (abortIfCancelled())
                    return;
                complete(url);
            }
        } else {
            if (abortIfCancelled())
                return;
            if (DataUriUtil.isDataUri(url)) {
                InputStream stream = DataUriUtil.openDataStream(url);
                if (stream != null) {
                    ResponseInfo response = new ResponseInfo(HttpStatus.SC_OK, false, new Date().getTime(), -1,
                            null);
                    onResponse(url, stream, response);
                }
            } else
                cache.downloader.fetch(url, this, false);
        }
    }

    /**
     * Removes the task from the shared map so a later load of the url starts a new task.
     */
    private boolean abortIfCancelled() {
        if (cancelled || Thread.currentThread().isInterrupted()) {
            cache.tasks.remove(url);
            return true;
        }
        return false;
    }

    @Override
    public void onResponse(String url, InputStream is, ResponseInfo response) {
        if (abortIfCancelled())
            return;
        try {
            // A 304 keeps the existing file only if it is still on disk; otherwise the body is
            // written.
            if (response.status == HttpStatus.SC_NOT_MODIFIED && cache.diskCache.exists(url)) {
                // Server responded we have the latest version.
            } else {
                cache.diskCache.write(url, is, response.shouldCache);
            }
            // The entry is saved only after a successful write. An IOException skips it and fails
            // every request.
            cache.responseCache.saveEntry(url, response);
            complete(url);
        } catch (IOException e) {
            onError(url);
        }
    }

    private void complete(String url) {
        finish(url, true);
    }

    /**
     * Called when loading the url fails.
     * 
     * @param url
     *            the url that failed loading.
     */
    @Override
    public void onError(String url) {
        finish(url, false);
    }

    /**
     * Finishes this task with the given url and success flag value.
     * 
     * @param url
     *            the url of the image being fetched by the task.
     * @param success
     *            a flag indicating whether the task succeeded.
     */
    public void finish(String url, boolean success) {
        // On success each request reopens the file through DiskCache.load and gets its own stream.
        // The list is cleared afterwards, so each request is finished at most once. Out of the map,
        // the task takes no new requests, and a later load of the url starts a new task.
        synchronized (cache.tasks) {
            cache.tasks.remove(url);
        }
        final Iterator it;
        if (success) {
            it = requests.iterator();
            while (it.hasNext()) {
                LoadRequest req = (LoadRequest) it.next();
                if (req.hasCallback()) {
                    cache.diskCache.load(url, req);
                }
            }
        } else {
            it = requests.iterator();
            while (it.hasNext()) {
                LoadRequest req = (LoadRequest) it.next();
                if (req.hasCallback()) {
                    req.onFailed(url);
                }
            }
        }
        requests.clear();
    }
}
