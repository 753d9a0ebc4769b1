package com.pelvalia;

import android.content.DialogInterface;

/**
 * Click listener that does nothing; pressing the button still closes the dialog.
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
