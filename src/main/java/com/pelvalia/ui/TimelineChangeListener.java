/*
 * Turns a user drag on the timeline into a single seek when the touch is released, ignoring
 * progress set by code such as the progress runnable.
 */
package com.pelvalia.ui;

import android.widget.SeekBar;

class TimelineChangeListener implements SeekBar.OnSeekBarChangeListener {
	final AudioPlayerView owner;

	/**
	 * Last position the user dragged to, in timeline units, which are milliseconds once the loader
	 * sets the maximum to the duration.
	 */
	private int pendingProgress;

	private boolean seeking;

	TimelineChangeListener(AudioPlayerView owner) {
		this.owner = owner;
	}

	/*
	 * This is the change listener for the timeline slider
	 */

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			seeking = true;
			pendingProgress = progress;
			return;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Cleared at touch start so a tap without movement does not seek to an old position.
		seeking = false;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// One seek per touch, to the last dragged position.
		if (seeking) {
			this.owner.seekTo(pendingProgress);
		}
	}

}
