/*
 * Holds a native driver that stores a transform as a float array; the native object is allocated
 * in the constructor and deleted on finalization, and the array is passed to and read back from
 * native code by setTransform and getTransform.
 */
package com.pelvalia.core.scenegraph.drivers;

public class ConstantDriver implements Driver {

    private long ptr;

    public ConstantDriver() {
        ptr = alloc();
    }

    @Override
    protected void finalize() {
        delete(ptr);
    }

    public void setTransform(float[] values) {
        setTransform(ptr, values);
    }

    public float[] getTransform() {
        return getTransform(ptr);
    }

    // Drivers

    private static native long alloc();

    private static native void delete(long ptr);

    private static native void setTransform(long ptr, float[] values);

    private static native float[] getTransform(long ptr);

}
