/*
 * Contract for scene objects: reset, destroy and optional touch handling.
 */
package com.pelvalia.core.rendering;

import android.view.MotionEvent;

public interface Renderable {

	void reset();

	void destroy();

	boolean isTouchSupported();

	boolean handleTouch(MotionEvent event, PickResult pick);
}
