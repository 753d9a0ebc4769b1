package com.pelvalia.ui;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final AudioPlayerView owner;

	CloseClickListener(AudioPlayerView owner) {
		this.owner = owner;
	}

	/*
	 * This is the click listener for the player close button
	 */

	@Override
	public void onClick(View v) {
		// Releases the player and hides the view; playing again needs a new play().
		owner.stop();
	}
}
