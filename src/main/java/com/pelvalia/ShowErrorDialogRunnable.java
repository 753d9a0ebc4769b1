/*
 * A Runnable that builds the dialog when it runs, and also serves as that dialog's button and
 * cancel listener. One object therefore carries the message id and the finish choice through every
 * step.
 */
package com.pelvalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pelvalia.player.R;

/**
 * Shows an error dialog with an OK button. With finishOnClick, OK or cancel closes the activity.
 */
final class ShowErrorDialogRunnable implements Runnable, DialogInterface.OnClickListener,
		DialogInterface.OnCancelListener
{
	final Activity activity;
	final int messageId;
	final boolean finishOnClick;

	ShowErrorDialogRunnable(Activity activity, int messageId, boolean finishOnClick)
	{
		this.activity = activity;
		this.messageId = messageId;
		this.finishOnClick = finishOnClick;
	}

	@Override
	public void run()
	{
		// When the activity is already finishing, a late run shows nothing.
		if (activity.isFinishing())
			return;
		new AlertDialog.Builder(activity)
				.setMessage(messageId)
				.setPositiveButton(R.string.ok, this)
				.setOnCancelListener(this)
				.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		if (finishOnClick)
			activity.finish();
	}

	/**
	 * Back or an outside touch cancels the dialog instead of clicking OK. Without this, the
	 * activity would stay open on cancel even with finishOnClick set.
	 */
	@Override
	public void onCancel(DialogInterface dialog)
	{
		if (finishOnClick)
			activity.finish();
	}
}
