/*
 * Video source backed by a native texture that is built from a bitmap or from an image file path,
 * with optional mipmapping and power-of-two padding. Each constructor stores the native handle,
 * finalize deletes it, and hasImage asks native code whether image data is present.
 */
package com.pelvalia.player.rendering;

import android.graphics.Bitmap;

import com.pelvalia.core.model.VideoSource;

public class ImageTexture implements VideoSource {
	private final long ptr;
	
	public ImageTexture (final Bitmap bitmap) {
		this(bitmap, false, false);
	}
	
	public ImageTexture(final Bitmap bitmap, boolean mipmap, boolean powerOfTwoPadding) {
		ptr = allocWithBitmap(bitmap, mipmap, powerOfTwoPadding);
	}
	
	public ImageTexture (String path) {
		this(path, false, false);
	}
	
	public ImageTexture(String path, boolean mipmap, boolean powerOfTwoPadding) {
	    ptr = allocWithPath(path, mipmap, powerOfTwoPadding);
	}
	
	@Override
	protected void finalize() {
	    delete(ptr);
	}

	public boolean hasImage() {
	    return hasImageData(ptr);
	}

	private native long allocWithBitmap(Bitmap bitmap, boolean mipmap, boolean powerOfTwoPadding);
	private native long allocWithPath(String path, boolean mipmap, boolean powerOfTwoPadding);
	private native void delete(long ptr);
	private native boolean hasImageData(long ptr);
}
