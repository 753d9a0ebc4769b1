/*
 * Wraps a native anchor modifier allocated in the constructor and deleted on finalization,
 * forwarding a target size and two boolean options to it.
 */
package com.pelvalia.core.scenegraph.modifiers;

public class AnchorModifier implements Modifier {

    private long ptr;

    public AnchorModifier() {
        ptr = alloc();
    }

    @Override
    protected void finalize() {
        delete(ptr);
    }

    /**
     * Reads only the first two entries as width and height, so a shorter array throws
     * ArrayIndexOutOfBoundsException and extra entries are ignored.
     */
    public void setTargetSize(float[] xy) {
        setTargetSize(ptr, xy[0], xy[1]);
    }

    public void setStickUpFlatThings(boolean stickUpFlatThings) {
        setStickUpFlatThings(ptr, stickUpFlatThings);
    }

    public void setClampSizeOnScreen(boolean clampSizeOnScreen) {
        setClampSizeOnScreen(ptr, clampSizeOnScreen);
    }

    // Modifiers

    private static native long alloc();

    private static native void delete(long ptr);

    private static native void setTargetSize(long ptr, float width, float height);

    private static native void setStickUpFlatThings(long ptr, boolean stickUpFlatThings);

    private static native void setClampSizeOnScreen(long ptr, boolean clampSizeOnScreen);
}
