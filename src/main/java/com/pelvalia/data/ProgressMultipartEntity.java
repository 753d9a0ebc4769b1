package com.pelvalia.data;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A subclass of MultipartEntity supporting an upload progress listener.
 */
public class ProgressMultipartEntity extends MultipartEntity {

    /** The content progress listener. */
    private final ProgressListener listener;

    /**
     * Instantiates a new progress multipart entity.
     *
     * @param listener the listener on which progress updates are posted.
     */
    public ProgressMultipartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    /**
     * A new wrapper is made per call, so progress restarts at 0 each time the entity is written.
     * The total is -1 when the content length is unknown.
     */
    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        super.writeTo(new ProgressOutputStream(outstream, this.listener, getContentLength()));
    }
}
