/*
 * Finishes the audio activity when the load-error dialog is cancelled, whether by back press or
 * through its OK button.
 */
package com.pelvalia;

import android.content.DialogInterface;

class AudioCancelListener implements DialogInterface.OnCancelListener
{
	final AudioLoadTask task;
	
	AudioCancelListener(AudioLoadTask task)
	{
		this.task = task;
	}
	
	public void onCancel(DialogInterface dialog)
	{
		task.activity.finish();
	}
}
