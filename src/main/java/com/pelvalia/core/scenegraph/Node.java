/*
 * The only method this interface declares is resetRenderables.
 */
package com.pelvalia.core.scenegraph;

/**
 * A node of the native scene graph, as the renderer, scene graph and detach calls take it.
 */
public interface Node {

    void resetRenderables();
}
