/*
 * Handles the action button for http and https links. It dismisses the dialog, opens the link
 * inside WebActivity with the URL passed in the "UrlToOpen" extra, and finishes the context as an
 * Activity when asked.
 */
package com.pelvalia.data.message;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelvalia.WebActivity;

class OpenWebListener implements DialogInterface.OnClickListener {

	final Context context;
	final Message message;
	final boolean finishAfter;
	final MessageManager manager;

	OpenWebListener(MessageManager manager, Context context, Message message,
			boolean finishAfter) {
		this.manager = manager;
		this.context = context;
		this.message = message;
		this.finishAfter = finishAfter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Dismissing first lets the dialog's dismiss listener record the message as shown before
		// the web screen starts.
		dialog.dismiss();
		Intent intent = new Intent();
		intent.setClass(this.context, WebActivity.class);
		intent.putExtra("UrlToOpen", this.message.button.action);
		context.startActivity(intent);
		if (this.finishAfter) {
			((Activity) this.context).finish();
		}

	}

}
