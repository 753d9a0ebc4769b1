/*
 * On each broadcast, sets the owner's debug overlay view visible and then gone, so the view ends
 * hidden.
 */
package com.pelvalia.player.overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class FlashReceiver extends BroadcastReceiver
{
  FlashReceiver(ArFragment owner)
  {
    this.owner = owner;
  }

  public void onReceive(Context context, Intent intent)
  {
    // Briefly show the overlay view, then hide it again
    owner.debugOverlayView.setVisibility(View.VISIBLE);
    owner.debugOverlayView.setVisibility(View.GONE);
  }

  final ArFragment owner;
}
