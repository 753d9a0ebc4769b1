/*
 * Wraps a native shader manager handle given at construction and deletes it when the object is
 * finalized.
 */
package com.pelvalia.core.rendering.opengl.shaders;

public class GenericShaderManager {
    private long ptr;

    private GenericShaderManager(long ptr) {
        this.ptr = ptr;
    }

    @Override
    protected void finalize() {
        delete(ptr);
    }

    private native void delete(long ptr);

}
