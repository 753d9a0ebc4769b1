/*
 * Allocates a native opacity modifier on construction, forwards each opacity value to it unchanged
 * and deletes it on finalization.
 */
package com.pelvalia.core.scenegraph.modifiers;

public class OpacityModifier implements Modifier {

    private long ptr;

    public OpacityModifier() {
        ptr = alloc();
    }

    @Override
    protected void finalize() {
        delete(ptr);
    }

    public void setOpacity(float opacity) {
        setOpacity(ptr, opacity);
    }

    // Modifiers

    private static native long alloc();

    private static native void delete(long ptr);

    private static native void setOpacity(long ptr, float opacity);

}
