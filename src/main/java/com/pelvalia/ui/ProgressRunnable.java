/*
 * Copies the player's position and buffered position onto the owner's timeline and reposts itself
 * every 500 ms while playback continues.
 */
package com.pelvalia.ui;

import android.util.Log;

class ProgressRunnable implements Runnable {
	final AudioPlayerView owner;

	ProgressRunnable(AudioPlayerView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// With an unknown duration the timeline stays indeterminate, so no update is made and the
		// loop ends.
		if (owner.unknownDuration) {
			return;
		}
		if (owner.player != null && owner.player.isPlaying()) {
			try {
				owner.timeline.setProgress(owner.player.getCurrentPosition());
				owner.timeline.setSecondaryProgress(owner.bufferedPosition);
				// Checked again so the loop stops by itself once playback pauses or ends; the play
				// button restarts it by posting again.
				if (owner.player.isPlaying()) {
					owner.postDelayed(this, 500);
				}
			} catch (Exception e) {
				Log.e("AudioView", "error setting progress", e);
				owner.timeline.setProgress(0);
				this.owner.timeline.setSecondaryProgress(owner.bufferedPosition);
			}
		}
	}
}
