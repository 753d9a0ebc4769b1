/*
 * Resets the play button to the play icon and closes the audio activity once playback reaches the
 * end.
 */
package com.pelvalia;

import android.media.MediaPlayer;

class AudioCompletionListener implements MediaPlayer.OnCompletionListener
{
	final AudioLoadTask task;
	
	AudioCompletionListener(AudioLoadTask task)
	{
		this.task = task;
	}
	
	public void onCompletion(MediaPlayer player)
	{
		// The icon is set before finish() so the button shows its stopped state while the screen
		// closes.
		task.activity.playButton.setImageResource(android.R.drawable.ic_media_play);
		task.activity.finish();
	}
}
