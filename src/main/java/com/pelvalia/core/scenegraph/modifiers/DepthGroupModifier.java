/*
 * The depth group is fixed at construction, since it goes only to the native allocation and no
 * setter exists; the native object is deleted on finalization.
 */
package com.pelvalia.core.scenegraph.modifiers;

/**
 * Modifies the depth group of the node.
 */
public class DepthGroupModifier implements Modifier {

    private long ptr;

    public DepthGroupModifier(int depthGroup) {
        ptr = alloc(depthGroup);
    }

    @Override
    protected void finalize() {
        delete(ptr);
    }

    // Modifiers

    private static native long alloc(int depthGroup);

    private static native void delete(long ptr);

}
