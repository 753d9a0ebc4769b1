package com.pelvalia.core.scenegraph.modifiers;

/**
 * Modifies a node based on it's model's AABB.
 */
public class AABBFitModifier implements Modifier {

    private long ptr;

    /**
     * fit sets the initial state; setFit can change it later.
     */
    public AABBFitModifier(boolean fit) {
        ptr = alloc(fit);
    }

    @Override
    protected void finalize() {
        delete(ptr);
    }

    public void setFit(boolean fit) {
        setFit(ptr, fit);
    }

    // Modifiers

    private static native long alloc(boolean fit);

    private static native void delete(long ptr);

    private static native void setFit(long ptr, boolean fit);

}
