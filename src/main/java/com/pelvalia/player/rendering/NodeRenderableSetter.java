/*
 * Adapts a scene-graph node to RenderableCallback, so that a loaded renderable is attached to that
 * node when it arrives.
 */
package com.pelvalia.player.rendering;

import com.pelvalia.core.rendering.Renderable;
import com.pelvalia.player.scenegraph.JNINode;

class NodeRenderableSetter implements RenderableCallback {
    
    final RenderableManager manager;
    
    final JNINode node;
    
    NodeRenderableSetter(RenderableManager renderablemanager, JNINode jninode) {
        super();
        manager = renderablemanager;
        node = jninode;
    }
    
    @Override
    public void onRenderableLoaded(int index, Renderable renderable) {
        node.setRenderable(renderable);
    }
}
