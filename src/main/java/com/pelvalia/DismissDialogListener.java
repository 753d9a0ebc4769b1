/*
 * Click listener that only dismisses its dialog.
 */
package com.pelvalia;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener
{
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
