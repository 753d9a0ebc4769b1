/*
 * Dialog button listener that builds a view intent for a market: URI and starts it from the
 * activity given at construction.
 */
package com.pelvalia.player;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

/**
 * Opens the store page of the Layar app.
 */
class DownloadLayarClickListener implements DialogInterface.OnClickListener {
  final FragmentActivity activity;

  /**
   * The owner is the executor that offers the download.
   */
  DownloadLayarClickListener(ActionExecutor owner, FragmentActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Any button runs the same intent; startActivity throws ActivityNotFoundException when no
    // installed app handles the market: scheme.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pelvalia"));
    activity.startActivity(intent);
  }
}
