/*
 * Wraps a native scene graph: the public constructor allocates a new native graph, while the
 * private one adopts an existing handle. Adding and removing nodes and the text form all go to
 * native code through the handle, which is deleted on finalization.
 */
package com.pelvalia.core.scenegraph;

public class SceneGraph {
    @SuppressWarnings("unused")
    private static final String tag = SceneGraph.class.getSimpleName();

    private long ptr;

    public SceneGraph() {
        ptr = alloc();
    }

    private SceneGraph(long ptr) {
        this.ptr = ptr;
    }

    @Override
    protected void finalize() {
        delete(ptr);
    }

    public void add(Node parent, Node child) {
        addNode(ptr, parent, child);
    }

    public void remove(Node node) {
        removeNode(ptr, node);
    }

    @Override
    public String toString() {
        return toString(ptr);
    }

    private static native long alloc();

    private static native void delete(long ptr);

    private static native void addNode(long ptr, Node parent, Node child);

    private static native void removeNode(long ptr, Node node);

    private static native String toString(long ptr);

}
