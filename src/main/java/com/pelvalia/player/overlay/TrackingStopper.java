/*
 * Runnable that switches off tracking on the owner's arFragment, reading trackedQrCodeCount when
 * it runs rather than when it was created.
 */
package com.pelvalia.player.overlay;

class TrackingStopper implements Runnable {

   final VisionFragment owner;

   TrackingStopper(VisionFragment fragment) {
      this.owner = fragment;
   }

   @Override
   public void run() {
      // Skips disabling tracking when a QR code was found since posting.
      if(this.owner.trackedQrCodeCount == 0) {
         this.owner.arFragment.setTrackingEnabled(false);
      }

   }
}
