package com.pelvalia.localytics;

import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.overlay.StringEventListener;

public class LayerTrackingListener implements StringEventListener { 

	private long lastTime;
	private String lastValue;
	private Layer20 layer;

	@Override
	public void onFrameUpdated() {
		// do nothing
	}
	
	public void setLayer(Layer20 layer) {
		this.layer = layer;
	}

	@Override
	public void onImageFound(String value) {
		// A found image whose key equals the last lost one from within 5000 ms is not logged again.
		if (value.equals(lastValue) && (System.currentTimeMillis() - lastTime) <= 5000) {
			return; // skip
		}
		
		if (layer != null) {
			LocalyticsHelper.logStartTracking(layer, value);
		}
	}

	@Override
	public void onQrCodeFound(String key, String content) {
	}

	@Override
	public void onImageLost(String value) {
		// Remembered only to suppress a matching onImageFound shortly after.
		lastValue = value;
		lastTime = System.currentTimeMillis();
	}

	@Override
	public void onQrCodeLost(String key, String content) {
	}
}
