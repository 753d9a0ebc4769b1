/*
 * Wraps a native renderable handle; destroy deletes it once and zeroes it, so a later destroy or
 * finalize does nothing, while reset forwards to native code. Touch is never supported.
 */
package com.pelvalia.core.rendering;

import android.view.MotionEvent;

public class AbstractRenderable implements Renderable {

	private long ptr;

	private AbstractRenderable(long ptr) {
		this.ptr = ptr;
	}

	@Override
	protected void finalize() {
		destroy();
	}

	@Override
	public void reset() {
		reset(ptr);
	}

	@Override
	public void destroy() {
		if (ptr != 0) {
			delete(ptr);
			ptr = 0;
		}
	}

	@Override
	public boolean isTouchSupported() {
		return false;
	}

	@Override
	public boolean handleTouch(MotionEvent event, PickResult pick) {
		return false;
	}

	private native void delete(long ptr);
	private native void reset(long ptr);
}
