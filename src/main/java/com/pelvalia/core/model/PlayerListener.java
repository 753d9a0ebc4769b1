/*
 * Callbacks a Player sends when playback starts, fails or ends.
 */
package com.pelvalia.core.model;

public interface PlayerListener {
	
	public void onStarted();
	public void onFailed();
	public void onEnded();
}
