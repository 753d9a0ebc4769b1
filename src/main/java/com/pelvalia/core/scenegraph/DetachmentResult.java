/*
 * Holds a native detachment result handle and exposes its fit driver and its helper, backdrop and
 * image node arrays, each fetched from native code on every call. After bindReferenceNodes pairs
 * each reference image name with the helper node at the same index, getNode looks nodes up by that
 * name. The native handle is released on finalization.
 */
package com.pelvalia.core.scenegraph;

import com.pelvalia.core.scenegraph.drivers.AABBFitDriver;
import com.pelvalia.player.scenegraph.JNINode;
import com.pelvalia.player.scenegraph.ReferenceImageNode;

import java.util.HashMap;
import java.util.Map;

public class DetachmentResult {

    private final long ptr;
    /**
     * Raw map from image name to helper node, filled only by bindReferenceNodes; two images with
     * the same name leave only the later node.
     */
    private Map nodesByKey = new HashMap();

    private DetachmentResult(long ptr) {
        this.ptr = ptr;
    }

    @Override
    protected void finalize() {
        delete(ptr);
    }

    /**
     * Return the AABB Fit Driver to use for panning and zooming.
     */
    public AABBFitDriver getFitDriver() {
        return getAABBFitDriver(ptr);
    }

    /**
     * @param referenceImageNodes reference images with the same order used during the detachment.
     */
    void bindReferenceNodes(ReferenceImageNode... referenceImageNodes) {
        nodesByKey.clear(); // To revalidate cache
        JNINode[] nodes = getHelperNodes();
        // Helper nodes and reference images are paired by index, so the counts must match; with
        // three helpers and two images this throws, and the map stays empty because it was already
        // cleared.
        if (nodes.length != referenceImageNodes.length) {
            throw new IllegalArgumentException("Mismatch in number of given reference image nodes");
        }
        for (int i = 0; i < referenceImageNodes.length; i++) {
            nodesByKey.put(referenceImageNodes[i].getImageName(), nodes[i]);
        }
    }

    /**
     * To be called after bindReferenceNodes has been called.
     */
    public JNINode getNode(String key) {
        // Returns null before any binding or for an unknown name; the cast is needed because the
        // map is raw.
        return (JNINode) nodesByKey.get(key);
    }

    public JNINode[] getHelperNodes() {
        return getHelperNodes(ptr);
    }

    public JNINode[] getBackdropNodes() {
        return getBackdropNodes(ptr);
    }

    public JNINode[] getImageNodes() {
        return getImageNodes(ptr);
    }

    private static native void delete(long ptr);

    private static native AABBFitDriver getAABBFitDriver(long ptr);

    private static native JNINode[] getHelperNodes(long ptr);

    private static native JNINode[] getImageNodes(long ptr);

    private static native JNINode[] getBackdropNodes(long ptr);

}
