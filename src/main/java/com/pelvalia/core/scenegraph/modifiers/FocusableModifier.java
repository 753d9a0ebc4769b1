/*
 * Allocates a native modifier on construction and deletes it on finalization; it exposes no
 * settings of its own.
 */
package com.pelvalia.core.scenegraph.modifiers;

public class FocusableModifier implements Modifier {

    private long ptr;

    public FocusableModifier() {
        ptr = alloc();
    }

    @Override
    protected void finalize() {
        delete(ptr);
    }

    // Modifiers

    private static native long alloc();

    private static native void delete(long ptr);

}
