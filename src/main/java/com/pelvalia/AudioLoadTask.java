/*
 * Creates a MediaPlayer for a URI on a background thread, then sets up the audio activity's
 * controls on the UI thread. If no player is produced, it shows an error dialog whose OK and
 * cancel paths close the activity. Otherwise it attaches the buffering and completion listeners,
 * sizes the timeline to the duration, reveals the controls, starts playback and posts the
 * activity's progress updater. The activity's fields are shared with those listeners and are
 * filled in here.
 */
package com.pelvalia;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.pelvalia.player.R;

/**
 * This class takes care of loading the media player asynchronously.
 */
class AudioLoadTask extends AsyncTask<Uri, Integer, MediaPlayer>
{
	final AudioActivity activity;
	
	AudioLoadTask(AudioActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
    protected MediaPlayer doInBackground(Uri... params)
    {
    	// MediaPlayer.create prepares the player synchronously and returns null on failure, which
    	// setupPlayer treats as a load error.
    	return MediaPlayer.create(activity, params[0]);
    }

    protected void setupPlayer(MediaPlayer player)
    {
    	// A screen already closing gets no player and no dialog.
    	if (activity.isFinishing())
    		return;
    	
    	activity.mediaPlayer = player;
    	
		if (activity.mediaPlayer == null) 
		{
			new AlertDialog.Builder(activity).setCancelable(true)
					.setTitle(activity.getText(R.string.audio_error_title))
					.setMessage(activity.getText(R.string.audio_error))
					.setPositiveButton(activity.getText(R.string.ok), new AudioErrorOkListener(this))
					.setOnCancelListener(new AudioCancelListener(this)).show();

			return;
		}

		// The listeners are attached before start() so the first buffering and completion events
		// reach the activity.
		activity.mediaPlayer.setOnBufferingUpdateListener(new AudioBufferingListener(this));

		activity.mediaPlayer.setOnCompletionListener(new AudioCompletionListener(this));

		// The timeline's range is the duration in milliseconds, which AudioSeekBarListener passes
		// straight to seekTo.
		activity.timeline.setMax (activity.mediaPlayer.getDuration());
		activity.timeline.setEnabled(true);
		activity.timeline.setVisibility(View.VISIBLE);

		activity.playButton.setImageResource(android.R.drawable.ic_media_pause);
		activity.playButton.setEnabled(true);
		activity.playButton.setVisibility(View.VISIBLE);

		activity.findViewById(R.id.progressLoading).setVisibility(View.GONE);
		activity.findViewById(R.id.status).setVisibility(View.GONE);
		
		// Milliseconds become whole seconds, then mm:ss; for example, 125000 ms gives 125 s, shown
		// as "02:05".
		int dur = activity.mediaPlayer.getDuration() / 1000;
		activity.durationView.setText( String.format("%02d:%02d", (dur / 60), (dur % 60)) );
		activity.durationView.setVisibility(View.VISIBLE);
		
		activity.currentPositionView.setText( String.format("%02d:%02d", 0, 0) );
		activity.currentPositionView.setVisibility(View.VISIBLE);

		// Playback starts first, then the progress updater is queued on the activity's handler.
		activity.mediaPlayer.start();
		activity.handler.post(activity.progressUpdater);
    }
    
    @Override
    protected void onPostExecute(MediaPlayer result)
    {
    	setupPlayer(result);
    }

    @Override
    protected void onCancelled(MediaPlayer result)
    {
    	// The screen was stopped while loading: the player it would get is released instead.
    	if (result != null)
    		result.release();
    }
}
