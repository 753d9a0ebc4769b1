package com.pelvalia;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.pelvalia.localytics.LocalyticsHelper;
import com.pelvalia.player.overlay.ShareFlags;
import com.pelvalia.player.ui.MenuDialog;
import com.pelvalia.util.PlayerFileProvider;

import java.io.File;

/**
 * Acts on the item picked in the screenshot share menu once that menu closes. Item id 12345 starts
 * the app's own social share; any other id is an index into the activity's share targets and sends
 * the screenshot file to that app. Both paths log the share to Localytics and set
 * ShareFlags.isCapturing.
 */
class ShareChooserDismissListener implements DialogInterface.OnDismissListener
{
	final ScreenshotActivity activity;
	final MenuDialog menu;
	
	ShareChooserDismissListener(ScreenshotActivity activity,
			MenuDialog menu)
	{
		this.activity = activity;
		this.menu = menu;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{									
		// A menu closed without a selection shares nothing.
		if (menu.getSelectedItem() == null)
			return;
		
		int choice = menu.getSelectedItem().getItemId();
		if (choice == 12345)
		{
			activity.startSocialShare();
			
			LocalyticsHelper.logScreenshotShared(
					activity.layer.getName(), 
					activity.refImage, "developer", null);
			
			ShareFlags.isCapturing = true;
		}
		else
		{
			// The item id doubles as the index into shareTargets, so ids must match list
			// positions.
			ResolveInfo info = activity.shareTargets.get(choice);
			final Intent sharingIntent = new Intent(
					android.content.Intent.ACTION_SEND);
			sharingIntent.setType("image/jpg");
			// The file goes out as a content URI from PlayerFileProvider, and the read-permission
			// flag lets the receiving app open it.
			sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, PlayerFileProvider
					.getUri(activity, new File(activity.path)));
			sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// Naming the target's package and activity sends the intent straight to the chosen
			// app, with no further chooser.
			sharingIntent.setClassName(
					info.activityInfo.packageName,
					info.activityInfo.name);
			activity.startActivity(sharingIntent);
										
			String tag = "other";
			String packageName = info.activityInfo.packageName;
			// The package name picks the analytics tag; for example, com.google.android.gm is
			// logged as "email", and unknown packages as "other".
			if ("com.facebook.katana".equals(packageName))
				tag = "facebook";
			else if ("com.twitter.android".equals(packageName))
				tag = "twitter";
			else if ("com.google.android.gm".equals(packageName))
				tag = "email";
				
			if (activity.layer != null)
				LocalyticsHelper.logScreenshotShared(
						activity.layer.getName(), 
						activity.refImage, tag, packageName);			
			
			ShareFlags.isCapturing = true;
		}		
	}
}
