package com.pelvalia;

import android.content.DialogInterface;

/**
 * Click listener that only dismisses its dialog.
 */
final class DismissOkListener implements DialogInterface.OnClickListener
{
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.dismiss();	      
	}
}
