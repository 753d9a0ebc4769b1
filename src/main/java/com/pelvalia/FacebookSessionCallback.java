package com.pelvalia;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Reacts to Facebook session state changes on the share screen, closing the screen on cancellation
 * and loading the user's photo once the session opens.
 */
class FacebookSessionCallback implements Session.StatusCallback
{
	final ShareOnFacebookActivity activity;
	
	FacebookSessionCallback(ShareOnFacebookActivity activity)
	{
		this.activity = activity;
	}
	
    @Override
    public void call(Session session, SessionState state, Exception exception) 
    {
    	// Any exception ends handling here; handleError closes the screen only for a cancelled
    	// operation, and other errors are ignored.
    	if (exception != null)
    	{
    		handleError(exception);
    		return;
    	}
    	
    	if (!session.isOpened())
    		return;
    	
    	// The photo load comes before the publish-permission request for the same opened session.
    	activity.loadUserPhoto();
		activity.requestPublishPermission(session);
    }
    
	private void handleError(Exception error)
	{
		if (error instanceof FacebookOperationCanceledException)
		{
			activity.finish();
		}
	}
}
