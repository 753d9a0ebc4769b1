/*
 * When playback ends, resets the play icon and stops the owner view, which releases the player and
 * hides the view.
 */
package com.pelvalia.ui;

import android.media.MediaPlayer;
import android.util.Log;

import com.pelvalia.player.R;

class CompletionListener implements MediaPlayer.OnCompletionListener {


	final MediaLoader loader;

	CompletionListener(MediaLoader loader) {
		this.loader = loader;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		Log.d("AudioView", "onCompletion");
		loader.owner.playButton
				.setImageResource(R.drawable.layar_btn_player_play_x);
		// stop also clears the owner's player and loader, so the next play starts from scratch.
		loader.owner.stop();
	}
}
