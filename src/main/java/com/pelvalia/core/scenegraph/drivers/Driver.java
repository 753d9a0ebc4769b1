package com.pelvalia.core.scenegraph.drivers;

/**
 * Marks a native driver that can be set on a node; the native side reads its ptr.
 */
public interface Driver {
}
