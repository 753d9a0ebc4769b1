/*
 * Tip-view click handler that dismisses the tip, shows the scan view at once, hides the detach
 * layout and turns the watermark off.
 */
package com.pelvalia.player.overlay;

import android.view.View;
import android.view.View.OnClickListener;

class DetachClickListener implements OnClickListener {

   final VisionFragment owner;

   DetachClickListener(VisionFragment fragment) {
      this.owner = fragment;
   }

   @Override
   public void onClick(View view) {
      this.owner.tipView.hide();
      this.owner.showScanViewRunnable.run();
      this.owner.detachLayout.setVisibility(View.GONE);
      this.owner.updateWatermark(false);
   }
}
