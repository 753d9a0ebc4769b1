/*
 * Handles the load-error dialog's button by closing the dialog and hiding the owner player view.
 */
package com.pelvalia.ui;

import android.content.DialogInterface;

class ErrorDialogListener implements DialogInterface.OnClickListener {
	final MediaLoader loader;

	ErrorDialogListener(MediaLoader loader) {
		this.loader = loader;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		loader.owner.hide();
	}
}
