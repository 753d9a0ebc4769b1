/*
 * Passes null for both of ReferenceImageNode's constructor arguments and adds nothing else.
 */
package com.pelvalia.player.scenegraph;

/**
 * Reference image node without an image of its own: it shows a renderable (loading, idle) on
 * whichever tracked image it is placed at.
 */
public class RenderableNode extends ReferenceImageNode {

	public RenderableNode() {
		super(null, null);
	}
}
