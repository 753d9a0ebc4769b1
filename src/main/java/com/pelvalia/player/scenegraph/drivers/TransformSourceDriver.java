package com.pelvalia.player.scenegraph.drivers;

import com.pelvalia.util.OrientationTracker;

/**
 *	Driver which returns the rotation matrix of an OrientationTracker. 
 *
 */
public class TransformSourceDriver extends JNIDriver {

	private OrientationTracker source;

	public TransformSourceDriver(OrientationTracker source) {
		this.source = source;
	}
	
	@Override
	protected float[] transform() {
		// Hands over the tracker's own array; no copy is made here.
		return source.rotationMatrix;
	}
}
