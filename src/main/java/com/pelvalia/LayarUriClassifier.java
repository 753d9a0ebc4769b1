package com.pelvalia;

import android.net.Uri;
import android.text.TextUtils;

import com.pelvalia.util.LogUtil;

/**
 * Sorts URIs into callback kinds by scheme, host and path.
 */
public class LayarUriClassifier
{
	private static final String logTag = LogUtil.getTag(LayarUriClassifier.class);

	// Returns 0 for non-callback URIs, 4/5 for Facebook success/fail, 6/7 for Twitter success/fail
	public static int getUriType(Uri uri)
	{		
		// getScheme() is dereferenced directly, so the URI must have a scheme; any scheme other
		// than layarinternal gives 0.
		if (!uri.getScheme().equals("layarinternal"))
		{
			return 0;
		}
		
		String uriPath = uri.getPath();
		String uriHost = uri.getHost();
		if(TextUtils.equals(uriHost, "twitter_callback"))
		{
			if(uriPath.contains("success"))
			{
				return 6;
			}
			else if(uriPath.contains("fail"))
			{
				return 7;
			}
		}
		else if(TextUtils.equals(uriHost, "facebook_callback"))
		{
			if(uriPath.contains("success"))
			{
				return 4;
			}
			else if(uriPath.contains("fail"))
			{
				return 5;
			}
		}
		return 0;
	}
}
