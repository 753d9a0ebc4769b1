package com.pelvalia.data;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class wraps another output stream so that progress updates
 * can be posted on each call to write().
 */
public class ProgressOutputStream extends FilterOutputStream {

    /** The content progress listener. */
    private final ProgressListener listener;
    
    /** The number of bytes that have been written so far. */
    private long bytesWritten;
    
    /** The total number of bytes to be written. */
    private long totalLength;
    
    /**
     * Instantiates a new progress output stream.
     *
     * @param out the outputstream to wrap
     * @param listener the listener on which progress updates are
     *                 posted.
     * @param totalLength the total length of the output stream.
     */
    public ProgressOutputStream(OutputStream out, ProgressListener listener, long totalLength) {
        super(out);
        this.listener = listener;
        this.bytesWritten = 0;
        this.totalLength = totalLength;
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        out.write(buffer, offset, length);
        // The count is updated after the underlying write succeeds, so the reported progress
        // already includes this chunk.
        bytesWritten += length;
        // A null listener is allowed and simply gets no updates.
        if (listener != null) {
            listener.onProgress(bytesWritten, totalLength);
        }
    }

    @Override
    public void write(int oneByte) throws IOException {
        out.write(oneByte);
        bytesWritten++;
        if (listener != null) {
            listener.onProgress(bytesWritten, totalLength);
        }
    }
}
