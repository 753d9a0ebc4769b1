/*
 * Handles the action button for URIs that are not web links. It dismisses the dialog, starts an
 * ACTION_VIEW intent for the button's action URI, and finishes the context as an Activity when
 * asked.
 */
package com.pelvalia.data.message;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenViewListener implements DialogInterface.OnClickListener {

	final Message message;
	final Context context;
	final boolean finishAfter;
	final MessageManager manager;

	OpenViewListener(MessageManager manager, Message message, Context context,
			boolean finishAfter) {
		this.manager = manager;
		this.message = message;
		this.context = context;
		this.finishAfter = finishAfter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismissing also triggers any dismiss listener set in MessageManager.show, which for
		// cancelable dialogs records the message as shown.
		dialog.dismiss();
		Intent view = new Intent(Intent.ACTION_VIEW,
				Uri.parse(this.message.button.action));
		// setFlags replaces all flags on the intent, leaving only the task-reset flag.
		view.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		this.context.startActivity(view);
		if (finishAfter) {
			((Activity) this.context).finish();
		}
	}

}
