/*
 * Fetches the logged-in Facebook user's id in the background and, back on the UI thread, stores it
 * as the player's API key and loads the user's profile picture into the share screen's photo view.
 * A failed request or a missing id yields null, which the UI step ignores.
 */
package com.pelvalia;

import android.os.AsyncTask;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.util.AppServices;

/**
 * Async task for fetching the Facebook user id.
 */
class FacebookUserIdTask extends AsyncTask<Void, Integer, String>
{
	final ShareOnFacebookActivity activity;
	
	FacebookUserIdTask(ShareOnFacebookActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
    protected String doInBackground(Void... params) 
	{
		// executeAndWait blocks, which is acceptable only because doInBackground runs off the UI
		// thread.
		Request request = Request.newMeRequest(Session.getActiveSession(), null);
		Response response = request.executeAndWait();
		if (response.getError() != null)
		{
			Log.e(ShareOnFacebookActivity.TAG, "Cannot get Facebook user id, error = " + response.getError());
			return null;
		}
		
		GraphObject graphObject = response.getGraphObject();
		
		// The id comes from the "id" property of the returned object; when it is absent, the task
		// returns null rather than the string "null".
		Object userIdObject = graphObject.getProperty("id");
		if (userIdObject == null)
			return null;
		
		return userIdObject.toString();
    }
    
    protected void onUserIdFetched(String userId)
    {
    	if (userId == null)
    		return;
    	
    	// The user id is set as the API key before the picture load is requested.
    	PlayerConfig.getInstance().setApiKey(userId);
    	AppServices.requireInstance().getImageLoader().loadFacebookPicture(userId, activity.userPhoto);
    }
    
    @Override
    protected void onPostExecute(String result) 
    {
    	onUserIdFetched(result);
    }
}
