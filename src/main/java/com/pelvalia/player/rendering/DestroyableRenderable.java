package com.pelvalia.player.rendering;

import com.pelvalia.core.rendering.Renderable;

/**
 * Renderables of this type hold resources that must be released through destroy.
 */
public interface DestroyableRenderable extends Renderable {

    /**
     * Releases the resources held by this renderable.
     */
    @Override
    void destroy();

}
