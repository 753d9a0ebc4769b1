/*
 * Converts the player's buffering percentage into a buffered position in milliseconds for the
 * owner view's timeline.
 */
package com.pelvalia.ui;

import android.media.MediaPlayer;

class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {
	final MediaLoader loader;

	BufferingUpdateListener(MediaLoader loader) {
		this.loader = loader;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Division comes first in integer math, so a 250000 ms track at 50 percent gives 2500 * 50
		// = 125000.
		loader.owner.bufferedPosition = mp.getDuration() / 100 * percent;
	}
}
