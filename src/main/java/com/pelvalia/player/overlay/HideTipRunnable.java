package com.pelvalia.player.overlay;

/**
 * Posted from onError and onErrorDetail to hide the tip.
 */
class HideTipRunnable implements Runnable{

   final VisionFragment owner;


   HideTipRunnable(VisionFragment fragment) {
      this.owner = fragment;
   }

   @Override
   public void run() {
      this.owner.tipView.hide();
   }
}
