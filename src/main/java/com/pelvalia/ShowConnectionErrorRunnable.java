package com.pelvalia;

import android.app.Activity;
import android.widget.Toast;

import com.pelvalia.player.R;

/**
 * Reports a missing connection on the UI thread, either as a dialog that keeps the activity open
 * or as a toast followed by finishing the activity.
 */
final class ShowConnectionErrorRunnable implements Runnable
{
	final boolean finishAfter;
	
	final Activity activity;
	
	ShowConnectionErrorRunnable(boolean finishAfter, Activity activity)
	{
		this.finishAfter = finishAfter;
		this.activity = activity;
	}
	
	@Override
	public void run() 
	{
		if (!finishAfter)
			ConnectionErrorHandler.showNoConnectionDialog(activity);
		else
			Toast.makeText(activity.getApplicationContext(), 
					R.string.error_no_active_connection, Toast.LENGTH_SHORT).show();
		
		if (finishAfter)
			activity.finish();
	}
}
