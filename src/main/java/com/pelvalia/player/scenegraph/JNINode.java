package com.pelvalia.player.scenegraph;

import android.util.Log;

import com.pelvalia.core.rendering.Renderable;
import com.pelvalia.core.scenegraph.Node;
import com.pelvalia.core.scenegraph.drivers.Driver;
import com.pelvalia.core.scenegraph.modifiers.Modifier;
import com.pelvalia.player.rendering.DestroyableRenderable;
import com.pelvalia.player.rendering.renderable.ThrobberRenderable;

/**
 * Java handle for a native scene-graph node. Every operation forwards ptr to native code.
 */
public class JNINode implements Node {

	/**
	 * A pointer to the native Node instance.
	 * The actual Node is allocated in C++-land, so we don't want the Java GC
	 * to release it. This variable is set to 0 when the JNINode instance is explicitly
	 * destroyed, so we don't make the mistake of destroying the Node twice.
	 * Access is not synchronized.
	 */
	private long ptr; 
	private Renderable renderable;
	private boolean shouldCallDestroy;
	
	private static final String TAG = JNINode.class.getSimpleName();

	/**
	 * A node allocated here is owned by this object, so destroy() also calls destroy(long) on it.
	 */
	public JNINode() {
		ptr = alloc();
		shouldCallDestroy = true;
	}
	
	/**
	 * Wraps an existing native Node.
	 * 
	 * If JNINode is created by this constructor, then destroy(long)
	 * will not be called on destroy().
	 * 
	 * @param nativeRef The reference to the C++ Node.
	 */
	private JNINode(long nativeRef) {
		shouldCallDestroy = false;
		ptr = nativeRef;
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Fallback for when destroy() was never called. Because destroy() zeroes ptr, this does
		// nothing after an explicit destroy.
		if (ptr != 0) {
			destroy();
		}
		super.finalize();
	}

	/**
	 * A second call does no native work, because ptr is already 0. Only a DestroyableRenderable is
	 * destroyed here; any other renderable stays referenced.
	 */
	public void destroy() {
		if (renderable instanceof DestroyableRenderable) {
			((DestroyableRenderable) renderable).destroy(); // free/recycle any resources used
			renderable = null;
		}
		if (ptr != 0) {
			// Wrapped nodes skip destroy(long) but are still deleted.
			if (shouldCallDestroy) {
				destroy(ptr);
			}
			delete(ptr);
			ptr = 0;
		}
	}
	
	private native long alloc();
	private native void destroy(long ptr);
	private native void delete(long ptr);

	/**
	 * Unlike setEnabled and setRenderable, this method and the ones below do not check ptr. Call
	 * them only before destroy().
	 */
	public boolean isEnabled() {
		return isEnabled(ptr);
	}
	
	private native boolean isEnabled(long ptr);

	public void setEnabled(boolean enabled) {
		if (ptr == 0) {
			Log.e(TAG, "Use of JNINode after destoy");
			return;
		}
		setEnabled(ptr, enabled);
	}

	private native void setEnabled(long ptr, boolean enabled);

	public void setRenderable(Renderable renderable) {
		if (ptr == 0) {
			Log.e(TAG, "Use of JNINode after destoy");
			return;
		}
		this.renderable = renderable;
		setRenderable(ptr, renderable);
	}
	
	public boolean isLoadingRenderable() {
		// A missing renderable or a throbber both count as still loading.
		return (renderable == null || renderable instanceof ThrobberRenderable);
	}
	
	public Renderable getRenderable() {
		return renderable;
	}

	/**
	 * Hook for subclasses; it does nothing here.
	 */
	protected void visibilityChanged(boolean visible) {
	}

	private native void setRenderable(long ptr, Renderable renderable);

	public void setDrivers(Driver[] drivers) {
		setDrivers(ptr, drivers);
	}
	
	private native void setDrivers(long ptr, Driver[] drivers);

	public void setModifiers(Modifier[] modifiers) {
		setModifiers(ptr, modifiers);
	}

	private native void setModifiers(long ptr, Modifier[] modifiers);

	public void setLabel(String label) {
		setLabel(ptr, label);
	}

	private native void setLabel(long ptr, String label);

	public String getLabel(){
		return getLabel(ptr);
	}

	private native String getLabel(long ptr);

	public void removeFromParent() {
		removeFromParent(ptr);
	}
	
	private native void removeFromParent(long ptr);

	@Override
	public void resetRenderables() {
		if (renderable != null) {
			renderable.reset();
		}
	}

}
