/*
 * Allocates a native brightness modifier on construction, forwards each brightness value to it
 * unchanged and deletes it on finalization.
 */
package com.pelvalia.core.scenegraph.modifiers;

/**
 * Modifies the lighting of the associated model.
 */
public class BrightnessModifier implements Modifier {

    private long ptr;

    public BrightnessModifier() {
        ptr = alloc();
    }

    @Override
    protected void finalize() {
        delete(ptr);
    }

    public void setBrightness(float brightness) {
        setBrightness(ptr, brightness);
    }

    // Modifiers

    private static native long alloc();

    private static native void delete(long ptr);

    private static native void setBrightness(long ptr, float brightness);

}
