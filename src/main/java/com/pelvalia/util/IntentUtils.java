/*
 * Helpers for working with intents: a query-string parser, checks for whether any activity can
 * handle an intent, and lookups that pick an installed activity by package name.
 * findFirstResolveInfo drives findResolveInfo over a list of packages, and its result can be
 * passed to createExplicitIntent to aim a copy of the intent at that exact component.
 */
package com.pelvalia.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntentUtils {
    private static final String tag = IntentUtils.class.getSimpleName();

    public IntentUtils() {
    }

    /**
     * A null Uri yields an empty map. Pairs are split on & and then on =, and only pieces with a
     * non-empty value are kept: a=1&b&c= gives {a=1}, and x=1=2 keeps only 1. A repeated name
     * keeps its last value.
     */
    public static Map<String, String> parseQuery(Uri data) {
        if (data == null) {
            return new HashMap<String, String>();
        }
        Map<String, String> queryMap = new HashMap<String, String>();
        final String query = data.getQuery();
        if (query != null) {
            final String[] nvps = query.split("&");
            for (String nvp : nvps) {
                final String[] nv = nvp.split("=");
                if (nv.length >= 2) {
                    final String name = nv[0];
                    final String value = nv[1];
                    queryMap.put(name, value);
                }
            }
        }
        return queryMap;
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        return hasActivityFor(packageManager, intent);
    }

    public static boolean hasActivityFor(PackageManager pm, Intent intent) {
        // MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT, the ones
        // an implicit startActivity can reach.
        final List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return !activities.isEmpty();
    }

    public static Intent createExplicitIntent(Intent baseIntent, ResolveInfo resolveInfo) {
        if (resolveInfo == null || baseIntent == null) {
            return null;
        }
        // The copy keeps the base intent's action, data and extras; only flags and the target
        // component are added.
        Intent explicitIntent = new Intent(baseIntent);
        explicitIntent.addFlags(50331648);
        final ActivityInfo item = resolveInfo.activityInfo;
        explicitIntent.setComponent(new ComponentName(item.applicationInfo.packageName, item.name));
        return explicitIntent;
    }

    public static ResolveInfo findResolveInfo(Context context, Intent baseIntent,
            String packageName) {
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> activities = pm.queryIntentActivities(baseIntent, PackageManager.GET_SIGNATURES);
        if (activities == null) {
            return null;
        }
        // Returns the first match in the order the package manager lists them; a null packageName
        // throws once any activity is found.
        for (ResolveInfo resolveInfo : activities) {
            if (packageName.equals(resolveInfo.activityInfo.applicationInfo.packageName))
                return resolveInfo;
        }
        return null;
    }

    public static ResolveInfo findFirstResolveInfo(Context context, Intent baseIntent,
            String[] masterApps) {
        // Array order is priority order: the first package with a matching activity wins, and each
        // step queries the package manager again.
        for (String name : masterApps) {
            ResolveInfo info = findResolveInfo(context, baseIntent, name);
            if (info != null) {
                return info;
            }
        }
        return null;
    }

}
