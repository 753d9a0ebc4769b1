package com.pelvalia;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens the system location-source settings screen from a dialog button, then dismisses the
 * dialog.
 */
final class OpenLocationSettingsListener implements DialogInterface.OnClickListener
{
	final Context context;
	
	OpenLocationSettingsListener(Context context)
	{
		this.context = context;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The settings screen is started before the dialog is dismissed.
		context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		dialog.dismiss();
	}
}
