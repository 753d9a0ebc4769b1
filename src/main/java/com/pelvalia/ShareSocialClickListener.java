/*
 * A click listener that starts a ShareSocialTask for the ShareSocialActivity it holds, passing
 * that activity as both arguments.
 */
package com.pelvalia;

import android.view.View;

class ShareSocialClickListener implements View.OnClickListener
{
	final ShareSocialActivity activity;
	
	ShareSocialClickListener(ShareSocialActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		// A new task is made for each click because an AsyncTask can execute only once.
		new ShareSocialTask(activity, activity).execute();
	}
}
