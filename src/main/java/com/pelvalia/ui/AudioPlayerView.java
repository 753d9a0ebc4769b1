/*
 * Shows an audio player bar that loads media off the UI thread, plays it and mirrors its progress.
 * play tears down any previous player, resets the timeline, duration text and buttons to a loading
 * state, then starts a MediaLoader whose result fills the player field and restores the controls.
 * Listener and runnable classes in the same package read and write the package-visible fields
 * directly, so those fields are state shared with them. stop releases everything and hides the
 * view; show and hide tell the optional state listener once visibility settles.
 */
package com.pelvalia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvalia.player.R;

/**
 * View that plays audio content.
 */
public class AudioPlayerView extends LinearLayout {

	/**
	 * Posted when playback starts; it reposts itself while playing to refresh the timeline.
	 */
	Runnable progressUpdater;

	private View closeButton;

	ImageView playButton;

	private PlayerStateListener stateListener;

	MediaPlayer player;

	/**
	 * Buffered portion in milliseconds, written by the buffering listener and shown as the
	 * timeline's secondary progress.
	 */
	int bufferedPosition;

	private MediaLoader loader;

	TextView durationText;

	/**
	 * True when the loaded player reported a duration of zero or less; the progress runnable then
	 * does nothing.
	 */
	boolean unknownDuration;

	SeekBar timeline;

	ProgressBar bufferingIndicator;

	private Animation showAnimation;

	private Animation hideAnimation;

	public AudioPlayerView(Context context, AttributeSet set) {
		super(context, set);
		progressUpdater = new ProgressRunnable(this);
		bufferedPosition = 0;
		player = null;
		// Inflates the layout into this view; the child views are looked up later, in
		// onFinishInflate.
		inflate(context, R.layout.layar_view_audio, this);

	}

	public void play(Intent intent, Activity activity) {
		// An unfinished earlier load is only flagged, so when it completes it releases its own
		// player instead of starting it.
		if (loader != null && loader.getStatus() != AsyncTask.Status.FINISHED) {
			loader.requestCancel();
		}

		bufferedPosition = 0;
		if (player != null) {
			// Pending progress updates are removed before release so none runs against the old
			// player.
			this.removeCallbacks(progressUpdater);
			stopPlayer(player);
			releasePlayer(player);
			player = null;
		}
		// A disabled, indeterminate timeline marks the loading state until the loader sets a real
		// maximum.
		timeline.setEnabled(false);
		timeline.setIndeterminate(true);
		timeline.setProgress(0);
		durationText.setText("  ");
		playButton.setVisibility(View.GONE);

		bufferingIndicator.setVisibility(View.VISIBLE);
		// Icon is set to pause ahead of time while the button stays hidden until loading finishes.
		playButton.setImageResource(R.drawable.layar_btn_player_pause_x);

		loader = new MediaLoader(this, activity);
		// Only the intent's data URI is handed to the loader.
		loader.execute(new Uri[] { intent.getData() });
		this.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts the hide animation.
	 */
	public void hide() {
		if (this.getVisibility() != View.VISIBLE) {
			return;
		}
		// Without a hide animation the view disappears at once and the listener hears about it
		// right away; otherwise the listener attached to the animation takes over.
		if (hideAnimation == null) {
			this.setVisibility(View.GONE);
			this.notifyHidden();
		} else {
			hideAnimation
					.setAnimationListener(new HideAnimationListener(this));
			startAnimation(hideAnimation);
		}
	}

	/**
	 * Starts the show animation.
	 */
	public void show() {
		if (this.getVisibility() == View.VISIBLE) {
			return;
		}
		// Made visible before animating so the show animation can be seen.
		this.setVisibility(View.VISIBLE);
		if (showAnimation == null) {
			this.notifyShown();
		} else {
			showAnimation
					.setAnimationListener(new ShowAnimationListener(this));
			startAnimation(showAnimation);
		}
	}

	/**
	 * Stops and releases the media player, and hides the view.
	 */
	public void stop() {
		if (loader != null) {
			// Flags any in-flight load first so a player created after this point is released
			// rather than started.
			loader.requestCancel();
		}
		if (player != null) {
			stopPlayer(player);
			releasePlayer(player);
			player = null;
		}
		if (loader != null) {
			Log.w("AudioView", "mediaLoader is not null - killing");
			// Clearing the activity keeps the abandoned loader from showing its error dialog.
			loader.activity = null;
			loader = null;
		}
		this.hide();
	}

	public void pause() {
		if (player != null) {
			player.pause();
			// Pausing switches the icon to play; resuming goes through the play button listener.
			playButton.setImageResource(R.drawable.layar_btn_player_play_x);
		}
	}

	void seekTo(int pos) {
		if (player == null) {
			return;
		}

		try {
			// Controls switch to the buffering state here; SeekCompleteListener restores them when
			// the seek finishes.
			playButton.setVisibility(View.GONE);
			bufferingIndicator.setVisibility(View.VISIBLE);
			player.seekTo(pos);
		} catch (IllegalStateException e) {
			// ignored
		}
	}

	private static void stopPlayer(MediaPlayer player) {
		try {
			// stop can throw when the player is in the wrong state; that is ignored so release
			// still runs.
			player.stop();
		} catch (IllegalStateException e) {
			// ignored
		}
	}

	private static void releasePlayer(MediaPlayer player) {
		try {
			player.release();
		} catch (Exception e) {
			// ignored
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Child views are looked up only after inflation, so play and the listeners rely on this
		// having run first.
		bufferingIndicator = (ProgressBar) findViewById(R.id.bufferingIndicator);
		bufferingIndicator.setVisibility(View.GONE);

		playButton = (ImageView) findViewById(R.id.btnPlay);
		playButton.setOnClickListener(new PlayClickListener(this));

		closeButton = findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new CloseClickListener(this));

		timeline = (SeekBar) findViewById(R.id.timeline);
		timeline.setOnSeekBarChangeListener(new TimelineChangeListener(this));

		durationText = (TextView) findViewById(R.id.duration);
	}

	public void setStateListener(PlayerStateListener stateListener) {
		this.stateListener = stateListener;
	}

	/**
	 * Called directly when no show animation is set, otherwise from the show animation's listener.
	 */
	final void notifyShown() {
		if (stateListener != null) {
			stateListener.onOpened();
		}
	}

	final void notifyHidden() {
		if (stateListener != null) {
			stateListener.onClosed();
		}
	}

}
