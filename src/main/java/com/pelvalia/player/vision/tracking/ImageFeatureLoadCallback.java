/*
 * Receives the result of a tracking-feature load from the image cache. On success it registers the
 * downloaded file as a tracking target under the key given at construction, active only while the
 * owning ReferenceImageTracker is running. Failures are only logged.
 */
package com.pelvalia.player.vision.tracking;

import android.util.Log;

import com.pelvalia.data.cache.ImageLoadCallback;

class ImageFeatureLoadCallback implements ImageLoadCallback {
	final ReferenceImageTracker owner;
	private String imageKey;
	
	public ImageFeatureLoadCallback(ReferenceImageTracker owner, String key) {
		super();
		this.owner = owner;
		this.imageKey = key;
	}
	
	public void onImageLoaded(String url, String file) {
		owner.tracking.addTargetFromFile(imageKey, file);
		owner.tracking.setTargetActive(imageKey, owner.isRunning());
	}
	
	@Override
	public void onLoaded(String url, Object obj) {
		// The cache is expected to hand over the local file path as a String.
		onImageLoaded(url, (String) obj);
	}
	
	@Override
	public void onFailed(String url) {
		Log.e(ReferenceImageTracker.tag, "Could not load image features: "+url);
	}
}
