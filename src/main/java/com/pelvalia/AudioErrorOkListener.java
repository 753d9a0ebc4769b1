/*
 * OK handler for the load-error dialog that cancels the dialog instead of dismissing it.
 */
package com.pelvalia;

import android.content.DialogInterface;

class AudioErrorOkListener implements DialogInterface.OnClickListener
{
	final AudioLoadTask task;
	
	AudioErrorOkListener(AudioLoadTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// cancel() triggers the dialog's OnCancelListener, AudioCancelListener, which finishes the
		// activity.
		dialog.cancel();
	}
}
