/*
 * Allocates a native driver in the constructor and deletes it on finalization; it offers no
 * setters.
 */
package com.pelvalia.core.scenegraph.drivers;

public class TargetSizeDriver implements Driver {

    private long ptr;

    public TargetSizeDriver() {
        ptr = alloc();
    }

    @Override
    protected void finalize() {
        delete(ptr);
    }

    // Drivers

    private static native long alloc();

    private static native void delete(long ptr);

}
