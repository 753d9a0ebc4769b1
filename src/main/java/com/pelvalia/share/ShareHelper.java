/*
 * Shares content described by a URI's query parameters. "service" picks Facebook, Twitter or the
 * generic system chooser, while "link", "description" and "title" supply the content. Twitter
 * shares go to an installed client from a fixed package list when one resolves, and otherwise to
 * the web tweet intent. Facebook shares go to ShareOnFacebookActivity when the player has a token,
 * and otherwise to the mobile sharer page.
 */
package com.pelvalia.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvalia.ShareOnFacebookActivity;
import com.pelvalia.player.R;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.util.IntentUtils;

public class ShareHelper {

    /**
     * Package names of Twitter clients, passed to IntentUtils.findFirstResolveInfo when looking
     * for an installed app that can take a plain-text send.
     */
    private static final String[] twitterPackages = new String[] {
            "com.twitter.android", "com.seesmic", "com.thedeck.android.app",
            "com.handmark.tweetcaster", "com.handmark.tweetcaster.premium",
            "com.twidroid", "com.levelup.touiteur", "com.twidroydlegacy" };

    public static void shareFromUri(Activity activity, Uri data) {
        // Matching ignores case, so "Facebook" also matches. A missing or unknown service falls
        // through to the generic share.
        String service = data.getQueryParameter("service");

        if ("facebook".equalsIgnoreCase(service)) {
            shareFacebook(activity, data);
        } else if ("twitter".equalsIgnoreCase(service)) {
            shareTwitter(activity, data);
        } else {
            shareGeneric(activity, data);
        }
    }

    private static void shareTwitter(Activity activity, Uri data) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        String description = data.getQueryParameter("description");
        String link = data.getQueryParameter("link");

        ResolveInfo info = IntentUtils.findFirstResolveInfo(activity, intent,
                twitterPackages);

        // The text starts with the description, if there is one. Each branch below adds the link
        // and the layar tag in its own way.
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(description)) {
            text.append(description);
        }

        Intent explicit = null;
        if (info == null) {
            // If no twitter app was found, open web version.
            intent = new Intent(Intent.ACTION_VIEW);
            Uri.Builder builder = Uri
                    .parse("https://twitter.com/intent/tweet").buildUpon();
            if (!TextUtils.isEmpty(link)) {
                builder.appendQueryParameter("url", link);
            }
            builder.appendQueryParameter("hashtags", "layar");
            builder.appendQueryParameter("text", text.toString());
            intent.setData(builder.build());
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            explicit = intent;
        } else {

            if (!TextUtils.isEmpty(link)) {
                text.append(" " + link);
            }
            text.append(" #layar");

            // The send intent is made explicit for the found app through IntentUtils, and the text
            // extra is then added to that new intent.
            explicit = IntentUtils.createExplicitIntent(intent, info);
            explicit.putExtra(Intent.EXTRA_TEXT, text.toString());
        }

        activity.startActivity(explicit);
    }

    private static void shareFacebook(Activity activity, Uri data) {
        // If user is not logged in, do simple web share.
        if (PlayerConfig.getInstance().getPlayerToken() == null) {
            openFacebookSharer(activity, data.getQueryParameter("link"));
            return;
        }

        // Logged-in users get the in-app share screen with link, description and title, plus a
        // flag asking it to show the description.
        Intent intent = new Intent(activity, ShareOnFacebookActivity.class);
        intent.putExtras(buildShareExtras(data));
        intent.putExtra("show_description", true);
        activity.startActivity(intent);
    }

    private static void openFacebookSharer(Activity activity, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Percent-encoding keeps any ? or & in the link inside the single u parameter of the
        // sharer URL.
        link = Uri.encode(link);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setData(Uri
                .parse("http://m.facebook.com/sharer.php?u=" + link));
        activity.startActivity(intent);
    }

    private static void shareGeneric(Activity activity, Uri data) {
        String description = data.getQueryParameter("description");
        String link = data.getQueryParameter("link");
        // A missing description or link is left out of the text.
        shareText(activity, description, TextUtils.isEmpty(link) ? description
                : TextUtils.isEmpty(description) ? link : description + " " + link);
    }

    /**
     * Shows the system chooser titled with R.string.share_via, so the user picks the target app
     * for a plain-text send.
     */
    @SuppressWarnings("deprecation")
    private static void shareText(Activity activity, String title,
            String description) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // This deprecated flag, hence the suppression, clears the chosen activity from the task
        // when the task is reset.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, description);

        activity.startActivity(Intent.createChooser(intent,
                activity.getString(R.string.share_via)));
    }

    /**
     * Copies link, description and title into extras for ShareOnFacebookActivity. An absent
     * parameter is stored as null.
     */
    private static Bundle buildShareExtras(Uri data) {
        Bundle extras = new Bundle();
        extras.putString("link",
                data.getQueryParameter("link"));
        extras.putString("description",
                data.getQueryParameter("description"));
        extras.putString("title",
                data.getQueryParameter("title"));
        return extras;
    }

    private final static String TAG = ShareHelper.class.getSimpleName();

}
