/*
 * Notified with each loaded renderable and the index its request registered.
 */
package com.pelvalia.player.rendering;

import com.pelvalia.core.rendering.Renderable;

public interface RenderableCallback {
    public abstract void onRenderableLoaded(int index, Renderable renderable);
}
