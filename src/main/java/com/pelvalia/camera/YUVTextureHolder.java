/*
 * Holds a native handle allocated for a fixed frame width and height, and setFrame hands each raw
 * frame byte array to that native object.
 */
package com.pelvalia.camera;

public final class YUVTextureHolder
{

    private static final String TAG = YUVTextureHolder.class.getSimpleName();
    private long ptr;

    protected YUVTextureHolder(int width, int height)
    {
        ptr = alloc(width, height);
    }

    protected final void setFrame(byte abyte0[])
    {
        setupYUVFrame(ptr, abyte0);
    }

    private static native long alloc(int i, int j);

    private static native void setupYUVFrame(long l, byte abyte0[]);

}
