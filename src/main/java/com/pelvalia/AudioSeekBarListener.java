/*
 * Seeks the activity's media player when the user drags the timeline, treating the bar's progress
 * as a position in milliseconds.
 */
package com.pelvalia;

import android.widget.SeekBar;

class AudioSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	final AudioActivity activity;
	
	AudioSeekBarListener(AudioActivity activity)
	{
		this.activity = activity;
	}
	
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Changes set from code arrive with fromUser false and are ignored, as is any drag before
        // the player exists.
        if (fromUser && activity.mediaPlayer != null)
        {
            activity.mediaPlayer.seekTo(progress);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
