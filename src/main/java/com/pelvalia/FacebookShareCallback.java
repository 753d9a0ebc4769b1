package com.pelvalia;

import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.pelvalia.player.R;

/**
 * Shows a short toast after a Facebook share request completes, choosing the success or failure
 * text by whether the response carries an error.
 */
class FacebookShareCallback implements Request.Callback
{
	final ShareOnFacebookActivity activity;
	
	FacebookShareCallback(ShareOnFacebookActivity activity)
	{
		this.activity = activity;
	}
	
    @Override
    public void onCompleted(Response response) 
    {
    	if (response.getError() == null)
    	{
    		Toast.makeText(activity, 
    				R.string.share_success_message, 
    				Toast.LENGTH_SHORT).show();
    	} 
    	else
    	{
    		Toast.makeText(activity, 
    				R.string.share_fail, 
    				Toast.LENGTH_SHORT).show();
    	}
    }
}
