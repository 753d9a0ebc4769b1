/*
 * Toggles the owner's player between paused and playing and swaps the button icon to match; before
 * a player has loaded it does nothing.
 */
package com.pelvalia.ui;

import android.view.View;

import com.pelvalia.player.R;

class PlayClickListener implements View.OnClickListener {

	final AudioPlayerView owner;

	PlayClickListener(AudioPlayerView owner) {
		this.owner = owner;
	}
	/*
	 * This is the click listener for the play/pause button
	 */

	@Override
	public void onClick(View v) {
		if (owner.player != null) {
			if (owner.player.isPlaying()) {
				owner.player.pause();
				owner.playButton
						.setImageResource(R.drawable.layar_btn_player_play_x);
			} else {
				owner.player.start();
				// Progress updates are restarted on resume because the runnable stops reposting
				// once the player is not playing.
				owner.post(owner.progressUpdater);
				owner.playButton
						.setImageResource(R.drawable.layar_btn_player_pause_x);
			}
		}
	}
}
