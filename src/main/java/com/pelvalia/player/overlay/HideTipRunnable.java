package com.pelvalia.player.overlay;

/**
 * Posted from onImageFound and onQrCodeFound to hide the tip.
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
