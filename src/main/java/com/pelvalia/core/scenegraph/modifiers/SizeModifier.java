/*
 * Allocates a native size modifier on construction, forwards a size value and an enabled flag to
 * it through separate setters, and deletes it on finalization.
 */
package com.pelvalia.core.scenegraph.modifiers;

public class SizeModifier implements Modifier {

    private long ptr;

    public SizeModifier() {
        ptr = alloc();
    }

    @Override
    protected void finalize() {
        delete(ptr);
    }

    public void setSize(float size) {
        setSize(ptr, size);
    }

    public void setEnabled(boolean enabled) {
        setEnabled(ptr, enabled);
    }

    // Modifiers

    private static native long alloc();

    private static native void delete(long ptr);

    private static native void setSize(long ptr, float size);

    private static native void setEnabled(long ptr, boolean enabled);

}
