/*
 * A mutable holder with public fields. Until they are set, node is null and both coordinates are
 * 0.
 */
package com.pelvalia.core.rendering;

import com.pelvalia.core.scenegraph.Node;

/**
 * The node hit by a pick and where: touchX and touchY are on the node's quad, centred, with y in
 * [-0.5, 0.5] and x scaled by the aspect ratio.
 */
public class PickResult {

	public Node node;
	public float touchX;
	public float touchY;
}
