/*
 * Hides the owner player view when the cancelable load-error dialog is dismissed, for example with
 * the back key.
 */
package com.pelvalia.ui;

import android.content.DialogInterface;

class LoadCancelListener implements DialogInterface.OnCancelListener {
	final MediaLoader loader;

	LoadCancelListener(MediaLoader loader) {
		this.loader = loader;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		loader.owner.hide();
	}
}
