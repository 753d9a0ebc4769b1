/*
 * Creates a MediaPlayer for the first URI on a background thread and wires it into the owning
 * AudioPlayerView on the UI thread. setupPlayer stores the result and shows an error dialog when
 * creation returned null. Otherwise it attaches buffering, seek and completion listeners and fills
 * in the timeline and duration text. A cancel request only sets a flag that setupPlayer checks at
 * the end, so a cancelled load still builds its player and then releases it.
 */
package com.pelvalia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.pelvalia.player.R;

class MediaLoader extends AsyncTask {
	/**
	 * Set by requestCancel; this is separate from AsyncTask's own cancel state.
	 */
	private boolean cancelled = false;

	/**
	 * Cleared by the owner's stop so no error dialog appears for an abandoned load.
	 */
	Activity activity;

	final AudioPlayerView owner;

	public MediaLoader(AudioPlayerView owner, Activity activity) {
		super();
		this.owner = owner;
		this.activity = activity;
	}

	public void requestCancel() {
		cancelled = true;
	}

	protected MediaPlayer createPlayer(Uri... p) {
		// MediaPlayer.create prepares the player and returns null on failure, which setupPlayer
		// treats as a load error.
		return MediaPlayer.create(this.owner.getContext(), p[0]);
	}

	@Override
	protected void onPostExecute(Object mp) {
		setupPlayer((MediaPlayer) mp);
	}

	protected void setupPlayer(MediaPlayer mp) {
		// Stored before the null check, so a failed load leaves the owner's player null.
		this.owner.player = mp;
		if (this.owner.player == null) {
			if (activity != null && !activity.isFinishing()) {
				(new AlertDialog.Builder(owner.getContext()))
						.setMessage(R.string.audio_error)
						.setTitle(R.string.audio_error_title).setCancelable(
								true).setPositiveButton(R.string.ok,
								new ErrorDialogListener(this)).setOnCancelListener(
								new LoadCancelListener(this)).show();
			}
			return;
		}

		this.owner.player.setOnBufferingUpdateListener(new BufferingUpdateListener(this));

		this.owner.player.setOnSeekCompleteListener(new SeekCompleteListener(this));

		this.owner.player.setOnCompletionListener(new CompletionListener(this));

		// Duration is in milliseconds; zero or less counts as unknown and leaves the timeline
		// indeterminate and disabled.
		int duration = this.owner.player.getDuration();

		this.owner.unknownDuration = duration <= 0;

		if (!this.owner.unknownDuration) {
			this.owner.timeline.setIndeterminate(false);
			this.owner.timeline.setMax(this.owner.player.getDuration());
			this.owner.timeline.setEnabled(true);
		}

		this.owner.timeline.setVisibility(View.VISIBLE);
		this.owner.bufferingIndicator.setVisibility(View.GONE);
		this.owner.playButton
				.setImageResource(R.drawable.layar_btn_player_pause_x);
		this.owner.playButton.setVisibility(View.VISIBLE);

		// For 125000 ms, seconds is 125 and the text reads 02:05; minutes are never folded into
		// hours.
		int seconds = duration / 1000;
		if (this.owner.unknownDuration) {
			this.owner.durationText.setText("\u221e");
		} else {
			this.owner.durationText.setText(String.format(
					"%02d:%02d", seconds / 60, seconds % 60));
		}
		this.owner.durationText.setVisibility(View.VISIBLE);

		// The cancel flag takes effect only here: a cancelled load releases the new player instead
		// of starting it.
		if (!cancelled) {
			this.owner.player.start();
			this.owner.post(this.owner.progressUpdater);
		} else {
			Log.e("AudioView", "stop playback");
			this.owner.player.release();
			this.owner.player = null;
			activity = null;
		}
	}

	@Override
	protected Object doInBackground(Object[] p) {
		return createPlayer((Uri[]) p);
	}
}
