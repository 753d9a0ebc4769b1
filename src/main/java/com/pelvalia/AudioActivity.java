/*
 * Plays the audio at the launching intent's data URI. Each onStart shows a loading state and runs
 * a new AudioLoadTask. The play button, the seek bar and a ProgressUpdater posted through the
 * handler reach this activity through its package-visible fields. The player exists only between
 * start and stop: onPause pauses it, and onStop cancels the load and releases the player. The menu
 * key, the home key or a cancelled dialog stop playback and finish the activity.
 */
package com.pelvalia;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvalia.localytics.SessionActivity;
import com.pelvalia.player.R;

public class AudioActivity extends SessionActivity implements DialogInterface.OnCancelListener {

	/**
	 * Null while nothing is loaded; every use here checks for null first.
	 */
	MediaPlayer mediaPlayer = null;
	ImageButton playButton;
	SeekBar timeline;
	TextView currentPositionView;
	TextView durationView;
	int bufferedPosition = 0;
	Handler handler;
	Runnable progressUpdater = new ProgressUpdater(this);
	private AudioLoadTask loadTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new Handler();
		
		setContentView(R.layout.layar_activity_audio);

		// Assign ui elements
		playButton = (ImageButton) findViewById(R.id.btnPlay);
		playButton.setOnClickListener(new PlayPauseClickListener(this));
		// The controls start disabled because mediaPlayer is still null at this point.
		playButton.setEnabled(false);
		
		timeline = (SeekBar) findViewById(R.id.timeline);
		timeline.setOnSeekBarChangeListener(new AudioSeekBarListener(this));
		timeline.setEnabled(false);
		
		currentPositionView = (TextView) findViewById(R.id.currentPosistion);
		durationView = (TextView) findViewById(R.id.duration);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		bufferedPosition = 0;
		
		// Show "loading" to user
		findViewById(R.id.progressLoading).setVisibility(View.VISIBLE);
		findViewById(R.id.status).setVisibility(View.VISIBLE);
		playButton.setVisibility(View.GONE);
		timeline.setVisibility(View.GONE);
		currentPositionView.setVisibility(View.GONE);
		durationView.setVisibility(View.GONE);
		
		// Load the audio file
		loadTask = new AudioLoadTask(this);
		// A new task is made on each start, since an AsyncTask can execute only once.
		loadTask.execute(getIntent().getData());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// A load still running ends without a player; onStart loads again.
		loadTask.cancel(false);
		// Stop playback
		if (mediaPlayer != null) {
			// The player is released on every onStop; onStart loads a new one.
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// These keys end the activity instead of getting their default handling; returning true
		// consumes the event.
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME) {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
			}
			
			finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	public void onCancel(DialogInterface dialog) {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
		finish();
	}
}
