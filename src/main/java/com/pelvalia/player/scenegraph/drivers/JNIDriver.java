package com.pelvalia.player.scenegraph.drivers;

import com.pelvalia.core.scenegraph.drivers.Driver;

/** Driver backed by a native object whose transformation matrix comes from transform().
 */
public abstract class JNIDriver implements Driver {
	
	/** Native pointer for the JNI driver object
	 */
	private long ptr;
	
	public JNIDriver() {
		super();
		// alloc() runs in the base constructor, before any subclass field is assigned.
		ptr = alloc();
	}
	
	@Override
	protected void finalize() {
		// The native object is deleted only here, on collection; destroy() does not release ptr.
		delete(ptr);
	}

	public void destroy() {
		destroy(ptr);
	}
	
	/** Override and return a new transformation matrix */
	protected abstract float[] transform();
	
	private final native long alloc();
	private final native void delete(long ptr);
	private final native void destroy(long ptr);
}
