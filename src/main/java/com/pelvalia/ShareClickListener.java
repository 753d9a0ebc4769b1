/*
 * Shares the page shown in WebActivity as plain text through the system chooser, with the generic
 * share message as subject and message plus URL as body.
 */
package com.pelvalia;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.pelvalia.player.R;

class ShareClickListener implements OnClickListener {
    final WebActivity webActivity;

    ShareClickListener(WebActivity webActivity) {
        this.webActivity = webActivity;
    }

    @Override
    public void onClick(View v) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // Set subject and message
        String message = webActivity.getString(R.string.share_generic_message);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, message);
        // getUrl reads the page currently displayed, so after in-page navigation the shared link
        // differs from the URL the activity was opened with; the body is the message, a space,
        // then that URL.
        shareIntent.putExtra(Intent.EXTRA_TEXT, message + " " + webActivity.webView.getUrl());
        webActivity.startActivity(Intent.createChooser(shareIntent, webActivity.getString(R.string.share_via)));
    }
}
