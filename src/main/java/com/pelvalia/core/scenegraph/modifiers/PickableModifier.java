/*
 * Allocates a native modifier on construction, forwards a pickable flag to it through setPickable
 * and deletes it on finalization.
 */
package com.pelvalia.core.scenegraph.modifiers;

public class PickableModifier implements Modifier {

    private long ptr;

    public PickableModifier() {
        ptr = alloc();
    }

    @Override
    protected void finalize() {
        delete(ptr);
    }

    public void setPickable(boolean pickable) {
        setPickable(ptr, pickable);
    }

    // Modifiers

    private static native long alloc();

    private static native void delete(long ptr);

    private static native void setPickable(long ptr, boolean pickable);

}
