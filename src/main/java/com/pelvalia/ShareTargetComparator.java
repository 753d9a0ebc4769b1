/*
 * A comparator for sorting resolved share activities. The label fallback uses the held Activity's
 * PackageManager.
 */
package com.pelvalia;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Comparator;

/**
 * Orders share targets by priority, highest first, then by label.
 */
class ShareTargetComparator implements Comparator<ResolveInfo>
{
	final Activity activity;

	ShareTargetComparator(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public int compare(ResolveInfo a, ResolveInfo b)
	{
		// b minus a sorts by descending priority: with priorities 5 and 2 it returns -3, so the 5
		// sorts first. Labels are compared, ignoring case, only on a tie.
		if (a.priority != b.priority)
			return b.priority - a.priority;
		PackageManager pm = activity.getPackageManager();
		return a.loadLabel(pm).toString().compareToIgnoreCase(b.loadLabel(pm).toString());
	}
}
