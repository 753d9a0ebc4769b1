package com.pelvalia;

import android.view.View;

class ShareClickListener2 implements View.OnClickListener
{
	final ShareSocialActivity activity;
	
	ShareClickListener2(ShareSocialActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		// A new task is made for each click because an AsyncTask can execute only once.
		final ShareSocialTask task = new ShareSocialTask(activity, activity);
		task.execute();
	}
}
