/*
 * Restores the controls that seekTo hid once the player finishes seeking: the buffering indicator
 * is hidden and the play button shown again with the pause icon.
 */
package com.pelvalia.ui;

import android.media.MediaPlayer;
import android.view.View;

import com.pelvalia.player.R;

class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
	final MediaLoader loader;

	SeekCompleteListener(MediaLoader loader) {
		this.loader = loader;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		loader.owner.bufferingIndicator.setVisibility(View.GONE);
		loader.owner.playButton
				.setImageResource(R.drawable.layar_btn_player_pause_x);
		loader.owner.playButton.setVisibility(View.VISIBLE);
	}
}
