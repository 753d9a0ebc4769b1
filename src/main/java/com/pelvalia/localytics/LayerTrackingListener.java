package com.pelvalia.localytics;

import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.overlay.StringEventListener;

public class LayerTrackingListener implements StringEventListener { 

	private long lastTime;
	private String lastValue;
	private Layer20 layer;

	@Override
	public void onDismiss() {
		// do nothing
	}
	
	public void setLayer(Layer20 layer) {
		this.layer = layer;
	}

	@Override
	public void onError(String value) {
		// An error whose value equals the last info value from within 5000 ms is suppressed.
		if (value.equals(lastValue) && (System.currentTimeMillis() - lastTime) <= 5000) {
			return; // skip
		}
		
		if (layer != null) {
			LocalyticsHelper.logStartTracking(layer, value);
		}
	}

	@Override
	public void onErrorDetail(String error, String errorDetail) {
	}

	@Override
	public void onInfo(String value) {
		// Remembered only to suppress a matching onError shortly after.
		lastValue = value;
		lastTime = System.currentTimeMillis();
	}

	@Override
	public void onInfoDetail(String info, String infoDetail) {
	}
}
