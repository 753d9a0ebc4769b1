/*
 * Handles the dialog's OK button when no other listener is given. It finishes the hosting context
 * as an Activity when asked to, and then dismisses the dialog.
 */
package com.pelvalia.data.message;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

	final boolean finishAfter;
	final Context context;
	final MessageManager manager;

	DismissListener(MessageManager manager, boolean finishAfter,
			Context context) {
		this.manager = manager;
		this.finishAfter = finishAfter;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The cast requires the stored context to be an Activity whenever finishAfter is true.
		if (this.finishAfter) {
			((Activity) this.context).finish();
		}
		dialog.dismiss();
	}

}
