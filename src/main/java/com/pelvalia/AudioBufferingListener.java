/*
 * Records on the load task's activity how far the media player has buffered, converted from a
 * percentage to a millisecond position.
 */
package com.pelvalia;

import android.media.MediaPlayer;

class AudioBufferingListener implements MediaPlayer.OnBufferingUpdateListener
{
	final AudioLoadTask task;
	
	AudioBufferingListener(AudioLoadTask task)
	{
		this.task = task;
	}
	
	public void onBufferingUpdate(MediaPlayer player, int percent) 
	{
		// The duration is divided by 100 before multiplying, so 250000 ms at 40 percent gives 2500
		// * 40 = 100000 ms.
		task.activity.bufferedPosition = player.getDuration()/100*percent;
	}
}
