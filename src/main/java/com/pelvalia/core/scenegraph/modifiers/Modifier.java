package com.pelvalia.core.scenegraph.modifiers;

/**
 * Marks a native modifier that can be set on a node; the native side reads its ptr.
 */
public interface Modifier {
}
