/*
 * Immutable pair of callback and slot index; both are final and set only in the constructor.
 */
package com.pelvalia.player.rendering;

/**
 * A callback waiting for the renderable of a URL, and the slot it wants it in.
 */
class RenderableTarget {

    final RenderableCallback callback;

    final int index;

    RenderableTarget(RenderableCallback callback, int index) {
        this.callback = callback;
        this.index = index;
    }
}
