/*
 * Allocates a native modifier on construction and forwards a single flag that turns relative
 * rotation on or off; the native object is deleted on finalization.
 */
package com.pelvalia.core.scenegraph.modifiers;

/**
 * Enables rotation relative to user.
 */
public class RelativeRotationModifier implements Modifier {

    private long ptr;

    public RelativeRotationModifier() {
        ptr = alloc();
    }

    @Override
    protected void finalize() {
        delete(ptr);
    }

    public void setRelativeRotation(boolean relativeRotation) {
        setRelativeRotation(ptr, relativeRotation);
    }

    // Modifiers

    private static native long alloc();

    private static native void delete(long ptr);

    private static native void setRelativeRotation(long ptr, boolean relativeRotation);

}
