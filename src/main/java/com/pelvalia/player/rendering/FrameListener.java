/*
 * Receives the tracking engine and the detected keys once per drawn frame.
 */
package com.pelvalia.player.rendering;

import com.pelvalia.tracking.TrackingEngine;

public interface FrameListener {
	void onFrame(TrackingEngine tc, String[] trackables);
}
