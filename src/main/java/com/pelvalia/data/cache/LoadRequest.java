package com.pelvalia.data.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.pelvalia.util.AppServices;
import com.pelvalia.util.IoUtils;

import java.io.FileInputStream;

/**
 * Pairs a caller's callback with the form in which the loaded file is delivered.
 */
class LoadRequest implements LoadCallback {

    /** The TAG we use for logging. */
    private static final String TAG = LoadRequest.class.getSimpleName();

    /** Internal handler to post calls to the thread that created the request. */
    final Handler handler;

    /** Reference to the view we can notify. */
    final ImageLoadCallback callback;

    /** The type of callback asked. */
    final LoadType type;
    
    final ImageLoadMode mode;

    public LoadRequest(ImageLoadCallback callback, LoadType type) {
        this(callback, type, ImageLoadMode.NONE);
    }
    
     public LoadRequest(ImageLoadCallback callback, LoadType type, ImageLoadMode mode) {
        this.callback = callback;
        this.type = type;
        this.mode = mode;
        // Requests made on the main thread deliver through a Handler there. Others run the
        // callback on the loading thread.
        final boolean current = Looper.myLooper() == Looper.getMainLooper();
        handler = current ? new Handler() : null;
    }

    /**
     * Checks whether this request's callback has been assigned or not.
     * 
     * @return true if the callback is present, otherwise false.
     */
    public boolean hasCallback() {
        return callback != null;
    }

    @Override
    public void onLoaded(String url, FileInputStream is, String fileUrl) {
        try {
            if (callback != null) {
                Object data;
                if (is != null) {
                    switch (type) {
                        case IMAGE:
                            Bitmap bitmap = AppServices.requireInstance().getImageLoader()
                                    .decode(is, mode, fileUrl);

                            data = bitmap;
                            break;
                        case INPUT_STREAM:
                            data = is;
                            break;
                        // Only the file path is passed on, so the stream is closed here.
                        case TRACKING_IMAGE:
                        default:
                            data = fileUrl;
                            IoUtils.closeQuietly(is);
                            break;
                    }
                    dispatch(new DeliverDataRunnable(this, url, data));
                } else {
                    dispatch(new FailedRunnable(this, url));
                }
            }
        } catch (Exception e) {
            // Loading or decoding failed
            dispatch(new FailedRunnable(this, url));
        } finally {
            // Closes the stream whichever branch ran, including after decoding, but one handed on
            // as a stream: its receiver reads it, maybe later on the handler's thread, and closes it.
            if (callback == null || type != LoadType.INPUT_STREAM) {
                IoUtils.closeQuietly(is);
            }
        }
    }

    @Override
    public void onFailed(String url) {
        dispatch(new DeliverFailureRunnable(this, url));
    }

    /**
     * Higher order method for posting dispatch events.
     * 
     * @param pendingEvent
     *            the pending runnable to send via {@link #handler}, or to run directly if there
     *            is none.
     */
    private void dispatch(Runnable pendingEvent) {
        if (handler == null) {
            pendingEvent.run();
        } else {
            handler.post(pendingEvent);
        }
    }

    /**
     * Uses the same three fields as equals. The handler is ignored, so requests with the same
     * callback, type and mode from different threads count as one.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mode == null) ? 0 : mode.hashCode());
        result = prime * result + ((callback == null) ? 0 : callback.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        LoadRequest other = (LoadRequest) obj;
        // Enum values compare by identity.
        if (mode != other.mode)
            return false;
        if (callback == null) {
            if (other.callback != null)
                return false;
        } else if (!callback.equals(other.callback))
            return false;
        if (type != other.type)
            return false;
        return true;
    }
}
