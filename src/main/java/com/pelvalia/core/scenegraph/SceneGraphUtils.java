/*
 * Detaches reference image nodes through the renderer in one native call and returns a
 * DetachmentResult already bound to those images by name.
 */
package com.pelvalia.core.scenegraph;

import com.pelvalia.player.rendering.ARRenderer;
import com.pelvalia.player.scenegraph.ReferenceImageNode;

public class SceneGraphUtils {

    public static native void clearDetachNode(ARRenderer renderer);

    public static DetachmentResult detachNodes(ARRenderer renderer,
            long timestampMillis, float facingThreshold, ReferenceImageNode... referenceImageNodes) {

        Node[] nodes = new Node[referenceImageNodes.length];
        float[][] transforms = new float[referenceImageNodes.length][16];

        // Fills two parallel arrays in the caller's order, each image as a node and its current
        // transform at the same index.
        for (int i = 0; i < referenceImageNodes.length; i++) {
            nodes[i] = referenceImageNodes[i];
            transforms[i] = referenceImageNodes[i].getTransform();
        }

        // The native helper also receives the renderer's detach and camera nodes, the timestamp
        // and the facing threshold.
        DetachmentResult result = detachWithBestFacingCameraHelper( renderer,
                 renderer.getDetachNode(),
                nodes,
                transforms,
                renderer.getCameraNode(),
                timestampMillis,
                facingThreshold);

        // Binding with the same array keeps the index order used in detachment; if the result's
        // helper node count differs from the image count this throws IllegalArgumentException.
        result.bindReferenceNodes(referenceImageNodes);
        return result;
    }

    private static native DetachmentResult detachWithBestFacingCameraHelper(ARRenderer renderer, Node detachNode, Node[] referenceImageNodes,
            float[][] referenceImageTransforms, Node cameraNode, long timestampMillis, float facingThreshold);

}
